package com.ixvevel.np.shared.ads.fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Gives the dialog that asks an EU user for consent again when the main screen comes back
 * without it.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static final class Provider {

        private Provider() {
        }

        public static DialogFragment createDialog(FragmentActivity activity) {
            return new EuroConsentDialogFragment();
        }
    }
}
