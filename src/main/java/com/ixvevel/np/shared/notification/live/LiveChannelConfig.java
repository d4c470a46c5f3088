/*
 * Holds a shared, mutable static delay in milliseconds, defaulting to 500.
 */
package com.ixvevel.np.shared.notification.live;

public class LiveChannelConfig extends NotificationChannels {
    public static int delayMillis = 500;

    protected LiveChannelConfig() {
        super(null);
    }
}
