/*
 * Drives the music service through a full radio session under Robolectric: a play, a media-button
 * play, two play-pause presses, then a stop and a play with no stream stored. Robolectric records
 * started-service intents without running them, so after each command deliverStartedCommand hands
 * the recorded intent to the service controller. The shared PlaybackState is read after each
 * delivery. The stream URL and its ShadowMediaPlayer media info must be in place before the first
 * play.
 */
package com.ixvevel.np.shared.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixvevel.np.shared.ui.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Radio: the music service plays the stored stream with its notification, and a media button pauses it and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    @Test
    public void radioPlaysWithNotificationAndMediaButtonPauses() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:8089/radio/live.mp3";
        // Stored with commit rather than apply, so the value is written before any command reaches
        // the service.
        PrefsHelper.getPrefs(app).edit().putString("liveaudiourl", url).commit();
        // ShadowMediaPlayer can only prepare a data source that has media info; MediaInfo(60000,
        // 0) gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service is only created here, so its onStartCommand runs only when
        // deliverStartedCommand feeds it an intent.
        ServiceController<CalveBexMusicService> service = Robolectric.buildService(CalveBexMusicService.class).create();

        MusicCommands.play(app);
        deliverStartedCommand(app, service);
        // Non-null only if the service has called startForeground with a notification.
        assertNotNull("the radio notification is posted", shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(PlaybackState.getInstance(app).isPlaying());

        // The play key leaves the playing radio playing.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), null);
        // Idling the main looper lets the media-button broadcast be handled and its service start
        // be recorded before deliverStartedCommand looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedCommand(app, service);
        assertTrue("the play key leaves the radio playing", PlaybackState.getInstance(app).isPlaying());

        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)), null);
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedCommand(app, service);
        assertTrue(PlaybackState.getInstance(app).isPaused());

        // A second press resumes the paused radio.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)), null);
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedCommand(app, service);
        assertTrue(PlaybackState.getInstance(app).isPlaying());

        // With no stream stored, a play after a stop ends stopped, not loading for good.
        MusicCommands.stop(app);
        deliverStartedCommand(app, service);
        // The stream is removed only after the stop has been delivered, so the stop itself ran
        // with the URL present.
        PrefsHelper.getPrefs(app).edit().remove("liveaudiourl").commit();
        MusicCommands.play(app);
        deliverStartedCommand(app, service);
        assertFalse("a play with no stream is not left loading", PlaybackState.getInstance(app).isLoading());
    }

    /**
     * Takes the next started-service intent recorded for the application and fails if there is
     * none. It delivers that intent with flags 0 and start id 1, then idles the main looper so
     * state changes land before the caller asserts. Each call consumes one intent, so calls must
     * match starts one for one.
     */
    private static void deliverStartedCommand(Application app, ServiceController<CalveBexMusicService> service) {
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull(command);
        service.withIntent(command).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
