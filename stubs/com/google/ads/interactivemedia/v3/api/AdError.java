// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public static final int VAST_EMPTY_RESPONSE = 1009;

    private final AdErrorType type;
    private final int code;

    public AdError(AdErrorType type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public AdErrorType getErrorType() { return type; }

    public int getErrorCodeNumber() { return code; }

    public enum AdErrorType { LOAD, PLAY }
}
