/*
 * Turns hardware media-key presses into MusicCommands intents for the music service;
 * requestAudioFocus registers it for media button events.
 */
package com.ixvevel.np.shared.framework;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

/**
 * Handles media button events and forwards them to the music service.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;

        // Only the key-down half of each press is handled, so one press sends one command.
        boolean middleClick = event.getAction() == KeyEvent.ACTION_DOWN;
        if (!middleClick) return;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Holding the key repeats down events; only the first one toggles, so a long press
                // does not flip between play and pause.
                if (event.getRepeatCount() == 0)
                    MusicCommands.playPause(context, PlaybackReason.MEDIA_BUTTON_TAP);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                MusicCommands.resume(context, PlaybackReason.MEDIA_BUTTON_TAP);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                MusicCommands.pause(context, PlaybackReason.MEDIA_BUTTON_TAP);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                MusicCommands.stop(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                MusicCommands.playNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                MusicCommands.playPrevious(context);
                break;
        }

        // Ordered media-button broadcasts are aborted, including for keys with no case above, so
        // lower-priority receivers do not act on them.
        if (this.isOrderedBroadcast())
            this.abortBroadcast();
    }
}
