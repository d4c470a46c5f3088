/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

public class TrueSDK {
    public static void init(TrueSdkScope scope) {
        TruecallerSDK.init(scope);
    }
}
