package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds dialog_eu_permission, exposing the checkbox, the background image, the two container rows
 * and the three text views.
 */
public final class DialogEuPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanguageFontCheckBox adPreferenceCheckbox;

  @NonNull
  public final ImageView ivPermissionBg;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LanguageFontTextView tvEuPermission;

  @NonNull
  public final LanguageFontTextView tvNegative;

  @NonNull
  public final LanguageFontTextView tvPositive;

  private DialogEuPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull LanguageFontCheckBox adPreferenceCheckbox, @NonNull ImageView ivPermissionBg,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llButtons,
      @NonNull LanguageFontTextView tvEuPermission, @NonNull LanguageFontTextView tvNegative,
      @NonNull LanguageFontTextView tvPositive) {
    this.rootView = rootView;
    this.adPreferenceCheckbox = adPreferenceCheckbox;
    this.ivPermissionBg = ivPermissionBg;
    this.llBottom = llBottom;
    this.llButtons = llButtons;
    this.tvEuPermission = tvEuPermission;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the returned root is not attached anywhere.
   */
  @NonNull
  public static DialogEuPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEuPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. Attachment is done manually below,
    // and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_eu_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEuPermissionBinding bind(@NonNull View rootView) {
    // id records the ID being looked up so the failure message names the missing view.
    int id;
    // Lookups run in the field order. The first null ends the block and skips the remaining
    // checks.
    missingId: {
      id = R.id.adPreferenceCheckbox;
      LanguageFontCheckBox adPreferenceCheckbox = rootView.findViewById(id);
      if (adPreferenceCheckbox == null) {
        break missingId;
      }

      id = R.id.iv_permission_bg;
      ImageView ivPermissionBg = rootView.findViewById(id);
      if (ivPermissionBg == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = rootView.findViewById(id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = rootView.findViewById(id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.tv_eu_permission;
      LanguageFontTextView tvEuPermission = rootView.findViewById(id);
      if (tvEuPermission == null) {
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

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException.
      return new DialogEuPermissionBinding((RelativeLayout) rootView, adPreferenceCheckbox,
          ivPermissionBg, llBottom, llButtons, tvEuPermission, tvNegative, tvPositive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
