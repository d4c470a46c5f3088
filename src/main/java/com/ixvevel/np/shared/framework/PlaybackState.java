/*
 * Keeps one process-wide playback status and answers yes/no questions about it. setState writes
 * through the lazily made single instance, and the is-methods read that same instance, so every
 * caller sees the last status written. The status starts as STOPPED, so before any setState all
 * four checks return false.
 */
package com.ixvevel.np.shared.framework;

import android.content.Context;

/** Where the radio stream stands: stopped, loading, playing or paused, shared by its service and player. */
public final class PlaybackState {
    public enum PlaybackStatus { STOPPED, LOADING, PLAYING, PAUSED }

    private static PlaybackState instance;
    private PlaybackStatus status = PlaybackStatus.STOPPED;
    private boolean keepPlaying;

    private PlaybackState() {}

    public static synchronized PlaybackState getInstance(Context context) {
        // The instance is made under the class lock, so two threads calling at the same moment
        // still share one instance.
        if (instance == null) instance = new PlaybackState();
        return instance;
    }

    public static void setState(Context context, PlaybackStatus status) {
        getInstance(context).status = status;
    }

    public boolean isPlaying() {
        return status == PlaybackStatus.PLAYING;
    }

    public boolean isPaused() {
        return status == PlaybackStatus.PAUSED;
    }

    public boolean isLoading() {
        return status == PlaybackStatus.LOADING;
    }

    /** A stream was loaded and not stopped since: the player holds a source to start again. */
    public boolean isPlayRequested() {
        // LOADING is not counted here: a stream that is still loading returns false, as STOPPED
        // does, and only PLAYING or PAUSED returns true.
        return status == PlaybackStatus.PLAYING || status == PlaybackStatus.PAUSED;
    }

    /** Whether a stream that plays is kept playing when another is set. */
    public boolean isKeepPlaying() {
        return keepPlaying;
    }
}
