/*
 * Declares callbacks matching MediaPlayer's buffering, completion, error, info and prepared
 * events; MusicCommands keeps implementations under string keys through addServiceListener.
 */
package com.ixvevel.np.shared.framework;

import android.media.MediaPlayer;

/**
 * {@link MediaPlayer} event listener.
 */
public interface MediaPlayerListener {

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onCompletion(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onInfo(MediaPlayer mediaPlayer, int what, int extra);

    void onPrepared(MediaPlayer mediaPlayer);
}
