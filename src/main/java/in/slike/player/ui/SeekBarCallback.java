/*
 * Lets the seek bar read playback state and duration, seek, and drive the play button, the preview
 * and the control auto-hide timer without knowing the controls' class.
 */
package in.slike.player.ui;

import android.view.View;

/** What the seek bar asks of the controls that own it. */
public interface SeekBarCallback {
    void updatePlayPauseButton(int state);

    void setVisibility(View v, boolean visibility);

    void seekTo(int safePos);

    int getState();

    long getDuration();

    void showControl();

    void showHidePreview(int visibility);

    void hideAfterTimeout();

    void cancelControlTimer();

    void updatePreview(int position);
}
