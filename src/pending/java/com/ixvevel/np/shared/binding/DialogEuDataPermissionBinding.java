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
 * Binds dialog_eu_data_permission. The terms block is exposed as a nested TermsConsentBinding
 * rather than as a raw view.
 */
public final class DialogEuDataPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView content;

  @NonNull
  public final TermsConsentBinding termsAndConditionParent;

  @NonNull
  public final LanguageFontTextView title;

  @NonNull
  public final LanguageFontTextView tvAgree;

  private DialogEuDataPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView content,
      @NonNull TermsConsentBinding termsAndConditionParent, @NonNull LanguageFontTextView title,
      @NonNull LanguageFontTextView tvAgree) {
    this.rootView = rootView;
    this.content = content;
    this.termsAndConditionParent = termsAndConditionParent;
    this.title = title;
    this.tvAgree = tvAgree;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEuDataPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEuDataPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false, and attachment is done manually below. attachToParent
    // true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_eu_data_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEuDataPermissionBinding bind(@NonNull View rootView) {
    // id tracks the most recent lookup so the error message can name the view that was missing.
    int id;
    missingId: {
      id = R.id.content;
      LanguageFontTextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.terms_and_condition_parent;
      // The included terms layout is found by the ID set on its include tag. Its inner views are
      // then checked by TermsConsentBinding.bind, which may throw on its own.
      View termsAndConditionParent = rootView.findViewById(id);
      if (termsAndConditionParent == null) {
        break missingId;
      }
      TermsConsentBinding binding_termsAndConditionParent = TermsConsentBinding.bind(termsAndConditionParent);

      id = R.id.title;
      LanguageFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_agree;
      LanguageFontTextView tvAgree = rootView.findViewById(id);
      if (tvAgree == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, otherwise it throws
      // ClassCastException.
      return new DialogEuDataPermissionBinding((LinearLayout) rootView, content,
          binding_termsAndConditionParent, title, tvAgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
