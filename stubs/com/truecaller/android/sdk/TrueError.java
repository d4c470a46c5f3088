/* Stand-in for the phone-profile provider SDK (not served): it shares no profile unless a test arranged one. */
package com.truecaller.android.sdk;

public class TrueError {
    /** The provider has no profile to share on this device. */
    public static final int ERROR_TYPE_NOT_AVAILABLE = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
