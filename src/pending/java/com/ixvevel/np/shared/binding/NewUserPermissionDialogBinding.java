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
 * Binds new_user_permission_dialog: a LinearLayout root holding cancel, message and ok text views,
 * all required.
 */
public final class NewUserPermissionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView cancelText;

  @NonNull
  public final LanguageFontTextView messageText;

  @NonNull
  public final LanguageFontTextView okText;

  private NewUserPermissionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView cancelText, @NonNull LanguageFontTextView messageText,
      @NonNull LanguageFontTextView okText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.messageText = messageText;
    this.okText = okText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewUserPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewUserPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attaching, if asked, happens separately so the view is never added
    // twice.
    View root = inflater.inflate(R.layout.new_user_permission_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewUserPermissionDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.tv_cancel;
      LanguageFontTextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_message;
      LanguageFontTextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      LanguageFontTextView okText = rootView.findViewById(id);
      if (okText == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast fails.
      return new NewUserPermissionDialogBinding((LinearLayout) rootView, cancelText, messageText,
          okText);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
