// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt.
package com.ixvevel.colombia.android.network;

public final class ErrorCode {
    public static final int NO_FILL = 204;
    public static final int NETWORK_ERROR = 500;

    private ErrorCode() {}
}
