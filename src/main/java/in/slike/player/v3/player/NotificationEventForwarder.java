/*
 * Static entry points that would report notification posts and cancellations to a
 * PlayerNotificationManager.NotificationListener. Every body is empty, so no call reaches the
 * listener or changes the notification. The deprecated methods lack the ongoing or dismissedByUser
 * flag that their current counterparts take.
 */
package in.slike.player.v3.player;

import android.app.Notification;

public final class NotificationEventForwarder {

    @Deprecated
    public static void startNotificationLegacy(PlayerNotificationManager.NotificationListener listener, int notificationId, Notification notification) { }

    public static void postNotification(PlayerNotificationManager.NotificationListener listener,
                                        int notificationId, Notification notification, boolean ongoing) { }

    @Deprecated
    public static void cancelNotificationLegacy(PlayerNotificationManager.NotificationListener listener, int notificationId) { }

    public static void cancelNotification(PlayerNotificationManager.NotificationListener listener,
                                          int notificationId, boolean dismissedByUser) { }

}
