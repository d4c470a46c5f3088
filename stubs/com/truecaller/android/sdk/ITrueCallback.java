/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    default void onOtpRequired() {
    }

    default void onVerificationRequired(TrueError trueError) {
    }
}
