/*
 * Declares two static entry points that each take a seek-bar callback and a progress value.
 */
package in.slike.player.ui;

public final class SeekBarNotifier {

    public static void notifySeekProgress(SeekBarCallback callback, int progress) {
    }

    public static void notifySeekFinished(SeekBarCallback callback, int progress) {
    }
}
