/*
 * Supplies notification content text, but createContentText ignores both arguments and always
 * returns null.
 */
package in.slike.player.v3.player;

import com.google.android.exoplayer2.Player;

public final class NotificationContentHelper {

    public static String createContentText(PlayerNotificationManager.MediaDescriptionAdapter mAdapter, Player player) {
        return null;
    }

}
