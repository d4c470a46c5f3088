/*
 * Holds constants only, and its private constructor prevents instances; the two codes are
 * distinct.
 */
package com.ixvevel.np.shared.notification.live;

/**
 * Which live-score alert a deep link asks the notification settings to offer switching off; 0 (no
 * code) asks for none.
 */
public final class LiveNotificationType {

    public static final int LOW_NOTIFICATION_CODE = 1;
    public static final int HIGH_NOTIFICATION_CODE = 2;

    private LiveNotificationType() {
    }
}
