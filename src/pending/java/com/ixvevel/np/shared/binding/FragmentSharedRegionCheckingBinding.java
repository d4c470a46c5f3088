package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds fragment_shared_region_checking, whose root is a RelativeLayout; six children, including
 * the network error container and retry button, are required.
 */
public final class FragmentSharedRegionCheckingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView offlineIcon;

  @NonNull
  public final LinearLayout noInternetLayout;

  @NonNull
  public final RelativeLayout networkErrorContainer;

  @NonNull
  public final LanguageFontTextView networkErrorText;

  /**
   * Held as a plain View, so the progress indicator may be any view type in the layout.
   */
  @NonNull
  public final View progressBar;

  @NonNull
  public final Button tryAgainButton;

  private FragmentSharedRegionCheckingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView offlineIcon, @NonNull LinearLayout noInternetLayout,
      @NonNull RelativeLayout networkErrorContainer, @NonNull LanguageFontTextView networkErrorText,
      @NonNull View progressBar, @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.offlineIcon = offlineIcon;
    this.noInternetLayout = noInternetLayout;
    this.networkErrorContainer = networkErrorContainer;
    this.networkErrorText = networkErrorText;
    this.progressBar = progressBar;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSharedRegionCheckingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here on purpose; the optional addView below is the single point of
    // attachment.
    View root = inflater.inflate(R.layout.fragment_shared_region_checking, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharedRegionCheckingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.iv_offline;
      ImageView offlineIcon = rootView.findViewById(id);
      if (offlineIcon == null) {
        break missingId;
      }

      id = R.id.ll_no_internet;
      LinearLayout noInternetLayout = rootView.findViewById(id);
      if (noInternetLayout == null) {
        break missingId;
      }

      id = R.id.network_error_container;
      RelativeLayout networkErrorContainer = rootView.findViewById(id);
      if (networkErrorContainer == null) {
        break missingId;
      }

      id = R.id.network_error_text;
      LanguageFontTextView networkErrorText = rootView.findViewById(id);
      if (networkErrorText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // Lookups run in this fixed order, and only the first missing id is reported even if several
      // are absent.
      View progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      Button tryAgainButton = rootView.findViewById(id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new FragmentSharedRegionCheckingBinding((RelativeLayout) rootView, offlineIcon,
          noInternetLayout, networkErrorContainer, networkErrorText, progressBar, tryAgainButton);
    }
    // Runs only after a break from the labelled block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
