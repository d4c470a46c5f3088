// Stand-in for play-services-ads (Google Mobile Ads SDK), which no registry serves: the ad
// network is not rebuilt. Every load answers "no fill" unless a test arranges an ad here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * initialize only sets a flag, while the real SDK starts itself and its mediation adapters.
 */
public class MobileAds {
    /** Set only by a test: loads then fill; null means no fill. */
    public static volatile Object arrangedAd;
    private static boolean initialized;
    private static boolean muted;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAppMuted(boolean m) {
        muted = m;
    }

    public static boolean isAppMuted() {
        return muted;
    }

}
