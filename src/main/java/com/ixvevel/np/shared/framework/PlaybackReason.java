package com.ixvevel.np.shared.framework;

/**
 * Reason for pausing or resuming playback.
 */
public enum PlaybackReason {

    /**
     * Codes 1 and 2 index pausedReasons in the service as code minus one; a new reason needs a new
     * slot there and a case in fromCode.
     */
    INVALID(0), AUDIO_FOCUS_LOSS(1), MEDIA_BUTTON_TAP(2);

    /**
     * Gets the {@link PlaybackReason} corresponding to a code, or {@link #INVALID} if none matches.
     */
    public static PlaybackReason fromCode(int code) {
        // Every code other than 1 and 2, including 0 and -1, maps to INVALID.
        switch (code) {
            case 1:
                return AUDIO_FOCUS_LOSS;
            case 2:
                return MEDIA_BUTTON_TAP;
        }
        return INVALID;
    }

    private final int code;

    private PlaybackReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
