package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds dialogue_user_consent, which is rooted in a ScrollView so that long consent text can
 * scroll.
 */
public final class DialogueUserConsentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView crossIcon;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LanguageFontTextView tvNegative;

  @NonNull
  public final LanguageFontTextView tvPositive;

  @NonNull
  public final LanguageFontTextView tvSubtitle;

  private DialogueUserConsentBinding(@NonNull ScrollView rootView, @NonNull ImageView crossIcon,
      @NonNull LanguageFontTextView title, @NonNull LanguageFontTextView tvNegative,
      @NonNull LanguageFontTextView tvPositive, @NonNull LanguageFontTextView tvSubtitle) {
    this.rootView = rootView;
    this.crossIcon = crossIcon;
    this.title = title;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The caller is responsible for placing the returned view.
   */
  @NonNull
  public static DialogueUserConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogueUserConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the ScrollView as the returned root. Attachment follows manually, and a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dialogue_user_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogueUserConsentBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so the failure message identifies the missing view.
    int id;
    // All five children are required, and the first absent one stops the bind.
    missingId: {
      id = R.id.crossIcon;
      ImageView crossIcon = rootView.findViewById(id);
      if (crossIcon == null) {
        break missingId;
      }

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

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

      // The root must be a ScrollView, otherwise the cast throws ClassCastException.
      return new DialogueUserConsentBinding((ScrollView) rootView, crossIcon, title, tvNegative,
          tvPositive, tvSubtitle);
    }
    // The numeric ID is turned back into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
