package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for dialog_app_rate: a title, a subtitle, and positive and negative actions.
 */
@SuppressWarnings("unused")
public final class AppRateDialogBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView tvNegative;

  @NonNull
  public final LanguageFontTextView tvPositive;

  @NonNull
  public final LanguageFontTextView tvSubtitle;

  @NonNull
  public final LanguageFontTextView tvTitle;

  private AppRateDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView tvNegative, @NonNull LanguageFontTextView tvPositive,
      @NonNull LanguageFontTextView tvSubtitle, @NonNull LanguageFontTextView tvTitle) {
    this.rootView = rootView;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppRateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Dialog content is inflated without a parent and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppRateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; attaching with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_app_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppRateDialogBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, so only the first missing id gets reported.
      id = R.id.tv_negative;
      LanguageFontTextView tvNegative = rootView.findViewById(id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      LanguageFontTextView tvPositive = rootView.findViewById(id);
      if (tvPositive == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      LanguageFontTextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      LanguageFontTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new AppRateDialogBinding((LinearLayout) rootView, tvNegative, tvPositive, tvSubtitle,
          tvTitle);
    }
    // getResourceName turns the failing id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
