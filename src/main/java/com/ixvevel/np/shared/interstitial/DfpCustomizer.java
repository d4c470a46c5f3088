/*
 * Wraps one ConsentManager built with the caller's listener and passes show calls on to it.
 * isAvailable lets the settings screen decide whether to offer the entry at all; both checks must
 * pass: consent enabled in the app, and the SDK placing the reader in the EEA or unknown.
 */
package com.ixvevel.np.shared.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentInformation;

/**
 * The consent SDK's form, opened again from the settings so that the reader can change the ad
 * personalisation chosen; ConsentManager shows it and applies the choice.
 */
public class DfpCustomizer {

    private final ConsentManager consentManager;

    /** onClosed, when given, is told once the form's outcome has been applied. */
    public DfpCustomizer(ConsentManager.ConsentChangeListener onClosed) {
        // Each customizer has its own manager, so the listener stays tied to this instance.
        consentManager = new ConsentManager(onClosed);
    }

    /** The consent SDK is on and asks this reader (in the EEA, or where that is unknown). */
    public static boolean isAvailable(Context context) {
        return ConsentManager.isConsentEnabled(context)
                && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void show(Activity activity) {
        consentManager.showConsentForm(activity);
    }
}
