// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves: its consent
// server is not rebuilt.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
