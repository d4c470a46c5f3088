// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves: its consent
// server is not rebuilt.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}

    public void onConsentFormOpened() {}

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}

    public void onConsentFormError(String errorDescription) {}
}
