package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for detail_social_share_adapter: seven network image slots, two guidelines, a
 * separator and a title inside a LinearLayout root.
 */
@SuppressWarnings("unused")
public final class DetailSocialShareBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final NPNetworkImageView imageView1;

  @NonNull
  public final NPNetworkImageView imageView2;

  @NonNull
  public final NPNetworkImageView imageView3;

  @NonNull
  public final NPNetworkImageView imageView4;

  @NonNull
  public final NPNetworkImageView imageView5;

  @NonNull
  public final NPNetworkImageView imageView6;

  @NonNull
  public final NPNetworkImageView imageView7;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final View separator;

  @NonNull
  public final LanguageFontTextView socialTitle;

  private DetailSocialShareBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutContainer, @NonNull NPNetworkImageView imageView1,
      @NonNull NPNetworkImageView imageView2, @NonNull NPNetworkImageView imageView3,
      @NonNull NPNetworkImageView imageView4, @NonNull NPNetworkImageView imageView5,
      @NonNull NPNetworkImageView imageView6, @NonNull NPNetworkImageView imageView7,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline, @NonNull View separator,
      @NonNull LanguageFontTextView socialTitle) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.separator = separator;
    this.socialTitle = socialTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailSocialShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached; addView follows only when asked, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.detail_social_share_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailSocialShareBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // layoutContainer is the root view itself, not a child found by id, so it never fails a
      // lookup and is the same object as getRoot().
      LinearLayout layoutContainer = (LinearLayout) rootView;

      // The seven image views are required; if any is absent the whole bind fails with that id.
      id = R.id.imageView1;
      NPNetworkImageView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      NPNetworkImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      NPNetworkImageView imageView3 = rootView.findViewById(id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      NPNetworkImageView imageView4 = rootView.findViewById(id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      NPNetworkImageView imageView5 = rootView.findViewById(id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      NPNetworkImageView imageView6 = rootView.findViewById(id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      NPNetworkImageView imageView7 = rootView.findViewById(id);
      if (imageView7 == null) {
        break missingId;
      }

      // The guidelines are ConstraintLayout helpers, so these ids must sit inside a
      // ConstraintLayout child even though the root is a LinearLayout.
      id = R.id.leftGuideline;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.socialTitle;
      LanguageFontTextView socialTitle = rootView.findViewById(id);
      if (socialTitle == null) {
        break missingId;
      }

      // Both layoutContainer and the rootView cast refer to the same LinearLayout.
      return new DetailSocialShareBinding((LinearLayout) rootView, layoutContainer, imageView1,
          imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, leftGuideline,
          rightGuideline, separator, socialTitle);
    }
    // The message names the first id in check order that was absent, not every missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
