/*
 * Core playback contract covering listener registration, loading, transport controls, volume, and
 * position and state queries. Most members must be implemented. The defaults either do nothing,
 * report no support, or hand the player to SLPlayerBaseHelper. The single-MediaConfig playMedia is
 * required, while the array form defaults to the helper.
 */
package in.slike.player.v3;

import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

/** Playback commands and state that every player of the SDK answers. */
public interface SLPlayerBase {
    boolean addListener(IMediaStatus status);

    void removeListener(IMediaStatus status);

    void playMedia(MediaConfig mediaConfig, RenderingObjects objects, Pair<Integer, Long> playback, IMediaStatus statusListener);

    default void playMedia(MediaConfig[] mediaConfig, RenderingObjects objects, Pair<Integer, Long> playback, IMediaStatus statusListener) {
        SLPlayerBaseHelper.configurePlayer(this, mediaConfig, objects, playback, statusListener);
    }

    void play();

    void pause();

    void stop();

    void close();

    void restart();

    void retry();

    void seekTo(long position);

    default void seekToEdge() {}

    void fastForward();

    void rewind();

    default void mute(boolean mute) {}

    boolean isMuted();

    void setVolume(int volume);

    int getVolume();

    long getPosition();

    long getDuration();

    long getBufferedPosition();

    int getState();

    Status getLastStatus();

    MediaConfig getCurrent();

    Object getPlayer();

    int getPlayerType();

    boolean hasNext();

    boolean hasPrevious();

    default void next() {}

    default void previous() {}

    default String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    default String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    /**
     * By default this answers with SLPlayerBaseHelper.isQualitySupported for this player and
     * bitrate.
     */
    default boolean setBitrate(String bitrate) {
        return SLPlayerBaseHelper.isQualitySupported(this, bitrate);
    }

    /**
     * Speed travels as a string. The default reports normal speed, and setSpeed returning false
     * means no speed change is supported.
     */
    default String getSpeed() {
        return "1";
    }

    default boolean setSpeed(String speed) {
        return false;
    }

    default void onMediaCompleted(IGenericListener listener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this, listener);
    }
}
