package com.ixvevel.np.shared.framework;

/**
 * Interface definition for a callback to be notified of music playback events.
 */
public interface PlayerCallback {

    /**
     * Receives the service's playback state changes; the service looks it up under
     * LISTENER_KEY_PLAYER_ACTIVITY.
     */
    void onPaused();

    void onStopped();

    void onWarning(String msg, int duration);

    void onPlaying();

    void onLoading();

    void onError2(String s, PlayerErrorType errorType);
}
