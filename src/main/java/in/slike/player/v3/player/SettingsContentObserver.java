/*
 * Turns system media-volume changes into a 0–100 percentage stored on the player config. Whatever
 * URI it is registered for, each onChange rereads the music stream's volume from AudioManager
 * instead of using the change itself.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import in.slike.player.v3core.ConfigLoader;

/**
 * Simple ContentObserver that listens to system volume changes.
 */

public class SettingsContentObserver extends ContentObserver {

    Context context;
    int previousVolume;

    public SettingsContentObserver(Context c, Handler handler) {
        super(handler);
        context = c;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * After clear, onChange does nothing, since it needs a context.
     */
    public void clear(){
        context = null;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if(context != null && ConfigLoader.get()!=null && ConfigLoader.get().getPlayerConfig() != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolumne = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Percent of the music stream's maximum, truncated: a volume of 7 out of 15 gives 700
            // / 15 = 46.67, stored as 46.
            int deltaPercentage = (int) ((currentVolume * 100.0) / (float) maxVolumne);

            ConfigLoader.get().getPlayerConfig().setPlayerVolume(deltaPercentage);
        }
    }

}
