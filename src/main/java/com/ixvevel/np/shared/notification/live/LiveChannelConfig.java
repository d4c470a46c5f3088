/*
 * Extends NotificationChannels with a protected constructor and one class-wide delay setting.
 */
package com.ixvevel.np.shared.notification.live;

import android.content.Context;

public class LiveChannelConfig extends NotificationChannels {
    /**
     * Static and public, so one value is shared by all instances and can be changed anywhere.
     */
    public static int delayMillis = 500;

    protected LiveChannelConfig(Context context) {
        super(context);
    }
}
