/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

public class TrueSDK {
    private static final TrueSDK INSTANCE = new TrueSDK();

    public static TrueSDK getInstance() {
        return INSTANCE;
    }

    /** Usable only while a test has arranged a profile for the provider to share. */
    public boolean isUsable() {
        // The real SDK checks the provider's app instead.
        return TruecallerSDK.isProfileArranged();
    }

    public static void init(TrueSdkScope scope) {
        TruecallerSDK.init(scope);
    }
}
