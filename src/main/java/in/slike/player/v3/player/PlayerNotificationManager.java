/*
 * Subclasses the library's notification manager to supply the SDK's icon set and to remember a
 * large image and colour for the current media. Use createWithNotificationChannel so that the
 * channel the notifications go to exists before the manager posts. setColorAndBmp stores the
 * bitmap, sets the colour and invalidates, so the library rebuilds the notification.
 * createNotification then slips in the stored bitmap whenever the adapter gave none.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.NotificationUtil;

import in.slike.player.v3.R;

/**
 * The player's media notification: the library's notification manager, whose colour and large
 * image the SDK sets once the media's image is loaded.
 */
public class PlayerNotificationManager extends com.google.android.exoplayer2.ui.PlayerNotificationManager {
    /**
     * Null until setColorAndBmp runs.
     */
    private Bitmap largeIcon;

    protected PlayerNotificationManager(Context context, String channelId, int notificationId,
                                        MediaDescriptionAdapter mediaDescriptionAdapter,
                                        NotificationListener notificationListener) {
        super(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener, null,
                R.drawable.exo_notification_small_icon, R.drawable.exo_notification_play, R.drawable.exo_notification_pause,
                R.drawable.exo_notification_stop, R.drawable.exo_notification_rewind, R.drawable.exo_notification_fastforward,
                R.drawable.exo_notification_previous, R.drawable.exo_notification_next, null);
    }

    /** Creates the notification channel, then the manager that posts on it. */
    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId, int channelName,
                                                                          int channelDescription, int notificationId,
                                                                          MediaDescriptionAdapter mediaDescriptionAdapter,
                                                                          NotificationListener notificationListener) {
        // Low importance keeps the playback notification silent, with no sound or heads-up
        // display.
        NotificationUtil.createNotificationChannel(context, channelId, channelName, channelDescription, NotificationUtil.IMPORTANCE_LOW);
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener);
    }

    /** The notification takes its colour from the media's image. */
    public boolean getAutoColorized() {
        return true;
    }

    /** Sets the notification colour and the image shown until the next media. */
    public void setColorAndBmp(int color, Bitmap bitmap) {
        largeIcon = bitmap;
        setColor(color);
        // Forces a rebuild so the new colour and image appear on the posted notification now.
        invalidate();
    }

    @Override
    protected NotificationCompat.Builder createNotification(Player player, NotificationCompat.Builder builder, boolean ongoing, Bitmap icon) {
        // An icon from the description adapter takes precedence. The stored one fills in otherwise
        // and stays until another setColorAndBmp call replaces it.
        return super.createNotification(player, builder, ongoing, icon != null ? icon : largeIcon);
    }
}
