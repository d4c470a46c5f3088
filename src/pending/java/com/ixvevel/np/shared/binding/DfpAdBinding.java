package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for the ad layout; it has no inflate method, so it binds a view already inflated
 * elsewhere.
 */
@SuppressWarnings("unused")
public final class DfpAdBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View ad250;

  @NonNull
  public final ImageView dfpAdImage;

  @NonNull
  public final RelativeLayout dfpAdParent;

  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final LanguageFontTextView tvAdTitle;

  @NonNull
  public final View vwBorder;

  private DfpAdBinding(@NonNull LinearLayout rootView, @NonNull View ad250,
      @NonNull ImageView dfpAdImage, @NonNull RelativeLayout dfpAdParent,
      @NonNull LinearLayout llParent, @NonNull LanguageFontTextView tvAdTitle,
      @NonNull View vwBorder) {
    this.rootView = rootView;
    this.ad250 = ad250;
    this.dfpAdImage = dfpAdImage;
    this.dfpAdParent = dfpAdParent;
    this.llParent = llParent;
    this.tvAdTitle = tvAdTitle;
    this.vwBorder = vwBorder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DfpAdBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // All six ids are required, and the first one missing is reported.
      id = R.id.ad250;
      View ad250 = rootView.findViewById(id);
      if (ad250 == null) {
        break missingId;
      }

      id = R.id.dfp_ad_image;
      ImageView dfpAdImage = rootView.findViewById(id);
      if (dfpAdImage == null) {
        break missingId;
      }

      id = R.id.dfpAdParent;
      RelativeLayout dfpAdParent = rootView.findViewById(id);
      if (dfpAdParent == null) {
        break missingId;
      }

      id = R.id.ll_parent;
      LinearLayout llParent = rootView.findViewById(id);
      if (llParent == null) {
        break missingId;
      }

      id = R.id.tv_ad_title;
      LanguageFontTextView tvAdTitle = rootView.findViewById(id);
      if (tvAdTitle == null) {
        break missingId;
      }

      id = R.id.vw_border;
      View vwBorder = rootView.findViewById(id);
      if (vwBorder == null) {
        break missingId;
      }

      // The root must be a LinearLayout; llParent is a separate child found by id, not the root.
      return new DfpAdBinding((LinearLayout) rootView, ad250, dfpAdImage, dfpAdParent, llParent,
          tvAdTitle, vwBorder);
    }
    // Reached only through a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
