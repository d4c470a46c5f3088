package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.app_exit_dialogue. The root is a ScrollView and all five child views are
 * required.
 */
public final class AppExitDialogueBinding implements ViewBinding {
  @NonNull private final ScrollView rootView;

  @NonNull public final LinearLayout adView;

  @NonNull public final LanguageFontTextView appExitText;

  @NonNull public final NPNetworkImageView imageView;

  @NonNull public final LanguageFontTextView tvNegative;

  @NonNull public final LanguageFontTextView tvPositive;

  private AppExitDialogueBinding(@NonNull ScrollView rootView, @NonNull LinearLayout adView,
      @NonNull LanguageFontTextView appExitText, @NonNull NPNetworkImageView imageView,
      @NonNull LanguageFontTextView tvNegative, @NonNull LanguageFontTextView tvPositive) {
    this.rootView = rootView;
    this.adView = adView;
    this.appExitText = appExitText;
    this.imageView = imageView;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppExitDialogueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppExitDialogueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters, and attaching is done by hand, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.app_exit_dialogue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppExitDialogueBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first missing id, which is the only one
      // reported.
      id = R.id.adView;
      LinearLayout adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      // The id app_exit_text binds to the camel-case field appExitText, and tv_negative and
      // tv_positive follow the same rule.
      id = R.id.app_exit_text;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView appExitText = rootView.findViewById(id);
      if (appExitText == null) {
        break missingId;
      }

      id = R.id.imageView;
      com.ixvevel.np.core.widget.NPNetworkImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tv_negative;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvNegative = rootView.findViewById(id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      com.ixvevel.np.shared.ui.widget.LanguageFontTextView tvPositive = rootView.findViewById(id);
      if (tvPositive == null) {
        break missingId;
      }

      // The cast assumes a ScrollView root and throws ClassCastException for any other root type.
      return new AppExitDialogueBinding((ScrollView) rootView, adView, appExitText, imageView,
          tvNegative, tvPositive);
    }
    // getResourceName gives the package:id/name form of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
