package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds business_header, whose root is a FrameLayout; holds the market and commodity tabs with
 * their borders, the last-update text and the refresh icon.
 */
public final class BusinessHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout businessDataView;

  /**
   * Border views are plain Views, so their type in the layout may change without touching this
   * class.
   */
  @NonNull
  public final View commodityBorderView;

  @NonNull
  public final LanguageFontTextView commodityTextView;

  @NonNull
  public final RelativeLayout commodityView;

  @NonNull
  public final LanguageFontTextView lastUpdateText;

  @NonNull
  public final View marketBorderView;

  @NonNull
  public final LanguageFontTextView marketTextView;

  @NonNull
  public final RelativeLayout marketView;

  @NonNull
  public final ImageView refreshIcon;

  private BusinessHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout businessDataView, @NonNull View commodityBorderView,
      @NonNull LanguageFontTextView commodityTextView, @NonNull RelativeLayout commodityView,
      @NonNull LanguageFontTextView lastUpdateText, @NonNull View marketBorderView,
      @NonNull LanguageFontTextView marketTextView, @NonNull RelativeLayout marketView,
      @NonNull ImageView refreshIcon) {
    this.rootView = rootView;
    this.businessDataView = businessDataView;
    this.commodityBorderView = commodityBorderView;
    this.commodityTextView = commodityTextView;
    this.commodityView = commodityView;
    this.lastUpdateText = lastUpdateText;
    this.marketBorderView = marketBorderView;
    this.marketTextView = marketTextView;
    this.marketView = marketView;
    this.refreshIcon = refreshIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BusinessHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true it is attached once, below.
    View root = inflater.inflate(R.layout.business_header, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BusinessHeaderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.businessDataView;
      LinearLayout businessDataView = rootView.findViewById(id);
      if (businessDataView == null) {
        break missingId;
      }

      id = R.id.commodityBorderView;
      View commodityBorderView = rootView.findViewById(id);
      if (commodityBorderView == null) {
        break missingId;
      }

      id = R.id.commodityTextView;
      LanguageFontTextView commodityTextView = rootView.findViewById(id);
      if (commodityTextView == null) {
        break missingId;
      }

      id = R.id.commodityView;
      RelativeLayout commodityView = rootView.findViewById(id);
      if (commodityView == null) {
        break missingId;
      }

      id = R.id.lastUpdateText;
      LanguageFontTextView lastUpdateText = rootView.findViewById(id);
      if (lastUpdateText == null) {
        break missingId;
      }

      id = R.id.marketBorderView;
      View marketBorderView = rootView.findViewById(id);
      if (marketBorderView == null) {
        break missingId;
      }

      id = R.id.marketTextView;
      LanguageFontTextView marketTextView = rootView.findViewById(id);
      if (marketTextView == null) {
        break missingId;
      }

      id = R.id.marketView;
      RelativeLayout marketView = rootView.findViewById(id);
      if (marketView == null) {
        break missingId;
      }

      // The id is refreshView while the field is refreshIcon; the layout must declare refreshView
      // for binding to succeed.
      id = R.id.refreshView;
      ImageView refreshIcon = rootView.findViewById(id);
      if (refreshIcon == null) {
        break missingId;
      }

      // Only a FrameLayout root passes this cast; any other root type throws.
      return new BusinessHeaderBinding((FrameLayout) rootView, businessDataView,
          commodityBorderView, commodityTextView, commodityView, lastUpdateText, marketBorderView,
          marketTextView, marketView, refreshIcon);
    }
    // id is the first lookup in order that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
