/*
 * Callback that receives the two checkbox states when continue is pressed in the consent dialog.
 */
package com.ixvevel.np.shared.ui.consent;

public interface ConsentListener {
    /**
     * ConsentDialog passes the terms box state first and the share-data box state second.
     */
    void onConsent(boolean isPrivacyAccepted, boolean isSignUpChecked);
}
