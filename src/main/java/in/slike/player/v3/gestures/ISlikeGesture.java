/*
 * Callbacks and state that the gesture detector needs from its view. These cover the current
 * position, volume and brightness as swipe starting points, the touch and gesture types it stores
 * between events, and the seek preview UI.
 */
package in.slike.player.v3.gestures;

/** A view that the gesture detector drives: seek, volume and brightness swipes and taps. */
public interface ISlikeGesture {
    void onViewClicked();

    void onSeekChange(float distance, long position);

    void onVolumeChange(float distance, int startVolume);

    void onBrightnessChange(float distance, float currentBrightness);

    long getCurrentPlayerPosition();

    int getTouchType();

    void setTouchType(int type);

    int getGestureType();

    void setGestureType(int type);

    float getCurrentBrightness();

    int getCurrentVolume();

    void hideGestureView();

    void setSeekUI(float distanceX, long requiredDistance);
}
