/*
 * Derives two notification channel ids from the package name and registers a high-importance and a
 * low-importance channel under them on Android O and later. The constructor runs initChannels at
 * once, so a subclass gets its channels during construction. The ids must be assigned before
 * either create method reads them. Both channels show full content on the lock screen.
 */
package com.ixvevel.np.shared.notification.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static int lowPriority = 1;
    public static int highPriority = 2;
    private final Context context;

    public String channelLabel;
    public String channelPrefix;
    public String lowChannelId;
    public String highChannelId;

    public NotificationChannels(Context context) {
        this.context = context;
        this.initChannels();
    }

    /**
     * Does nothing below API 26, where channels do not exist, or when the system service is
     * unavailable.
     */
    private void createLowChannel() {
        if ( Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O ) {
            NotificationManager mNotificationManager =
                    (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                NotificationChannel channel = new NotificationChannel(lowChannelId,
                        channelLabel + "LOW", NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void createHighChannel() {
        if ( Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O ) {
            NotificationManager mNotificationManager =
                    (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                NotificationChannel channel = new NotificationChannel(highChannelId,
                        channelLabel + "HIGH", NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * With package com.example.app, the ids become "com.example.app_LIVE NOTIFICATION HIGH" and
     * "com.example.app_LIVE NOTIFICATION LOW", and the visible names become "LIVE NOTIFICATION
     * HIGH" and "LIVE NOTIFICATION LOW". Creating a channel again with the same id does not change
     * the importance of the existing channel.
     */
    private void initChannels() {
        this.channelLabel = "LIVE NOTIFICATION ";
        this.channelPrefix = this.context.getPackageName() + "_" + channelLabel;
        this.highChannelId = this.channelPrefix + "HIGH";
        this.lowChannelId = this.channelPrefix + "LOW";

        this.createHighChannel();
        this.createLowChannel();
    }

}
