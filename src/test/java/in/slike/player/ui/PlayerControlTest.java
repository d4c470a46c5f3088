/*
 * Drives PlayerControl and PlayerView in a Robolectric activity against a recording player. Each
 * test sets the state the controls read and inspects the commands they give. The control goes into
 * a fresh activity and gets a media config and the player through setControl. The main looper is
 * then run until idle so queued UI work is done, and only after that are views clicked or
 * visibility toggled. The assertions look only at the recorded commands and at what the control
 * reports about its own visibility.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.R;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

/** The player's controls: the play button pauses a playing video and plays a paused one. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {
    /** A player as the controls see it: its state, and the commands it was given. */
    static class RecordingPlayer implements SLPlayer {
        /**
         * Only play, pause and restart are recorded, and every other command does nothing. An
         * empty list therefore means none of these three was called.
         */
        final List<String> commands = new ArrayList<>();
        /**
         * Read by getState. Tests change it between clicks to steer which command the play button
         * picks.
         */
        int state;

        public boolean addListener(IMediaStatus status) { return true; }
        public void removeListener(IMediaStatus status) {}
        public void playMedia(MediaConfig c, RenderingObjects o, Pair<Integer, Long> p, IMediaStatus s) {}
        public void play() { commands.add("play"); }
        public void pause() { commands.add("pause"); }
        public void stop() {}
        public void close() {}
        public void restart() { commands.add("restart"); }
        public void retry() {}
        public void seekTo(long position) {}
        public void fastForward() {}
        public void rewind() {}
        public boolean isMuted() { return false; }
        public void setVolume(int volume) {}
        public int getVolume() { return 50; }
        public long getPosition() { return 0; }
        public long getDuration() { return 60000; }
        public long getBufferedPosition() { return 0; }
        public int getState() { return state; }
        public Status getLastStatus() { return null; }
        public MediaConfig getCurrent() { return null; }
        public Object getPlayer() { return null; }
        /**
         * Player type 6 unless a test overrides it. The third test gives a different type so the
         * player stands for another player.
         */
        public int getPlayerType() { return 6; }
        public boolean hasNext() { return false; }
        public boolean hasPrevious() { return false; }
    }

    @Test
    public void playButtonTogglesThePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerControl control = new PlayerControl(activity, null);
        activity.setContentView(control);
        RecordingPlayer player = new RecordingPlayer();
        control.setControl(new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 3), player);
        // Runs the tasks that setControl and the layout posted to the main thread, so the play
        // view is wired before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View play = control.findViewById(R.id.play);

        // Each click is made in a different player state. The assertion below expects pause, play
        // and restart, one per click and in that order.
        player.state = 5;
        play.performClick();
        player.state = 7;
        play.performClick();
        player.state = 12;
        play.performClick();

        assertEquals(List.of("pause", "play", "restart"), player.commands);
    }

    @Test
    public void aTapOnTheVideoShowsTheHiddenControls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity, null);
        activity.setContentView(view);
        RecordingPlayer player = new RecordingPlayer();
        player.state = 5;
        SLControl control = view.getControl();
        control.setControl(new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 3), player);
        shadowOf(Looper.getMainLooper()).idle();
        // Once set up with a player in state 5, the controls start hidden, so the later check
        // proves the tap made the change.
        assertFalse(control.isControlShowing());

        // The video screens call this when the video is tapped.
        control.toggleControlVisibility(true);

        assertTrue(control.isControlShowing());
    }

    @Test
    public void withoutAutoplayTheBigPlayIconOfAnotherPlayersVideoDoesNotCrash() {
        // The player config belongs to the ConfigLoader singleton and outlives this test. The
        // autoplay flag is therefore saved here and put back in finally.
        boolean autoPlay = ConfigLoader.get().getPlayerConfig().isAutoPlay();
        ConfigLoader.get().getPlayerConfig().setAutoPlay(false);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PlayerControl control = new PlayerControl(activity, null);
            activity.setContentView(control);
            RecordingPlayer player = new RecordingPlayer() {
                @Override
                public int getPlayerType() { return 2; }
            };
            control.setControl(new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 3), player);
            View bigPlay = control.findViewById(R.id.bigPlayICon);
            // With autoplay off, the big play icon is visible straight after setControl, without
            // idling the looper.
            assertEquals(View.VISIBLE, bigPlay.getVisibility());

            bigPlay.performClick();

            // The click must not throw and must give the player none of the recorded commands.
            assertEquals(List.of(), player.commands);
        } finally {
            ConfigLoader.get().getPlayerConfig().setAutoPlay(autoPlay);
        }
    }
}
