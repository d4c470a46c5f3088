package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for user_data_dialog holding the message text and its OK control.
 */
public final class UserDataDialogBinding implements ViewBinding {
    public final LanguageFontTextView alertMessage;
    public final LanguageFontTextView alertOk;
    private final LinearLayout root;

    private UserDataDialogBinding(LinearLayout rootView, LanguageFontTextView alertMessage, LanguageFontTextView alertOk) {
        this.root = rootView;
        this.alertMessage = alertMessage;
        this.alertOk = alertOk;
    }

    /**
     * alert_message is checked before alert_ok, so if both are absent only alert_message is
     * reported.
     */
    public static UserDataDialogBinding bind(View rootView) {
        int id;
        id = R.id.alert_message;
        LanguageFontTextView alertMessage = (LanguageFontTextView) rootView.findViewById(id);
        if (alertMessage != null) {
            id = R.id.alert_ok;
            LanguageFontTextView alertOk = (LanguageFontTextView) rootView.findViewById(id);
            if (alertOk != null) {
                return new UserDataDialogBinding((LinearLayout) rootView, alertMessage, alertOk);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates without a parent, as a dialog content view needs no container layout params.
     */
    public static UserDataDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UserDataDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // The root must be a LinearLayout or the cast in bind fails.
        view = inflater.inflate(R.layout.user_data_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
