// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves: its consent
// server is not rebuilt. With no server, an update fails, unless a test
// arranged the answer (a status, and whether the device is in the EEA).
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    /** Set only by a test: the status that the next update answers; null means it fails. */
    public static volatile ConsentStatus arrangedStatus;
    public static volatile boolean arrangedInEea;
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once on the calling thread and ignores the publisher IDs; the real SDK asks
        // its server first.
        ConsentStatus answer = arrangedStatus;
        if (answer == null) listener.onFailedToUpdateConsentInfo("Consent server not reachable");
        else listener.onConsentInfoUpdated(answer);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return arrangedStatus == null || arrangedInEea;
    }

    public void setConsentStatus(ConsentStatus s) { status = s; }

    public ConsentStatus getConsentStatus() { return status; }
}
