package com.ixvevel.np.shared.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.NewUserPermissionDialogBinding;
import com.ixvevel.np.shared.prefs.PrefsHelper;

/**
 * Builds pre-permission explanation dialogs whose text is chosen by permission request code.
 */
public class PermissionDialogs {
    public static CharSequence getDialogMessage(LocalizedStrings strings, int permission) {
        // Only codes 1002 and 1004 have dedicated messages, and every other code falls back to the
        // default text.
        switch (permission) {
            case 1002:
                return strings.getPermissionMessage1002();
            case 1004:
                return strings.getPermissionMessage1004();
            default:
                return strings.getDefaultPermissionMessage();
        }
    }

    public interface PermissionCallback {
        void onPositive();

        void onNegative();
    }

    public static void showPermissionDialogWithMessage(Context context, int permission, PublicationId publicationId,
                                                        CharSequence msgText, PermissionCallback callback) {
        if (context == null) {
            return;
        }
        LocalizedStrings strings = MasterFeedManager.getFeedState(context);
        // A null or empty custom message falls back to the localized text for the code.
        if (TextUtils.isEmpty(msgText)) {
        	msgText = getDialogMessage(strings, permission);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        NewUserPermissionDialogBinding binding = NewUserPermissionDialogBinding
                .inflate(LayoutInflater.from(context));
        binding.messageText.setLanguage(publicationId.languageId);
        binding.okText.setLanguage(publicationId.languageId);
        binding.cancelText.setLanguage(publicationId.languageId);

        binding.messageText.setText(msgText);
        binding.okText.setText(strings.getOkText());
        binding.cancelText.setText(strings.getCancelText());

        builder.setView(binding.getRoot());
        Dialog dialog = builder.show();
        // The dialog is dismissed before the callback so a callback that opens a new dialog or
        // requests permission starts cleanly, and callback must be non-null.
        binding.okText.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onPositive();
        });
        binding.cancelText.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onNegative();
        });
        // Outside touch is blocked, but back still cancels the dialog without invoking either
        // callback.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void showPermissionDialog(Context context, int permission, PublicationId publicationId,
                                            PermissionCallback callback) {
		// Passing a null message makes the dialog use the per-code default text.
		showPermissionDialogIfEnabled(context, permission, publicationId, null, callback);
    }

    public static void showPermissionDialogIfEnabled(Context context, int permission, PublicationId publicationId,
                                            CharSequence message, PermissionCallback callback) {
        if (context == null) {
            return;
        }

		// Each permission code has its own pref flag, which defaults to enabled, so a missing key
		// shows the dialog.
		String key = "permission_dialog_" + permission;
        boolean enabled = PrefsHelper.getPrefs(context).getBoolean(key, true);
        if (enabled) {
            showPermissionDialogWithMessage(context, permission, publicationId, message, callback);
        }
    }
}
