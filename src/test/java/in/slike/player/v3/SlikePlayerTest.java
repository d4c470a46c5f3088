/*
 * Robolectric tests of SlikePlayer2.playMedia. Each test hosts a FragmentActivity whose content is
 * a FrameLayout with a generated id, and passes that id with the activity's fragment manager in
 * RenderingObjects. It then idles the main looper so that the queued fragment work runs, and
 * inspects what the container holds. A shared listener records status ids and errors for the
 * assertions. The tests cover URL playback in ExoPlayerFragment, muting, id-based playback in
 * embedded-site fragments with their page bridge, and an offline start.
 */
package in.slike.player.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ixvevel.np.shared.AppTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.ExoPlayerFragment;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

/** The player SDK plays a chosen video: the player fragment goes into the host's container with the video's source. */
@RunWith(RobolectricTestRunner.class)
public class SlikePlayerTest {
    /**
     * Message ids in arrival order; the tests check only whether a given id is present.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<SAException> errors = new ArrayList<>();
    /**
     * A single listener for each test instance, feeding the two lists above.
     */
    private final IMediaStatus listener = new IMediaStatus() {
        @Override
        public void onStatus(int msgID, Status data) {
            states.add(msgID);
        }

        @Override
        public void onError(SAException exception) {
            errors.add(exception);
        }
    };

    @org.junit.Before
    public void setUp() {
        // The app's manifest starts WorkManager through the startup provider, which Robolectric does not run.
        AppTests.startWorkManager();
    }

    /**
     * The container becomes the content view, so a fragment the player adds under containerId is
     * found through findFragmentById.
     */
    private FragmentActivity host(int containerId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(containerId);
        activity.setContentView(container);
        return activity;
    }

    @Test
    public void playsUrlVideoInExoPlayerFragmentOfTheContainer() {
        int containerId = View.generateViewId();
        FragmentActivity activity = host(containerId);
        MediaConfig config = new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 1);

        // Fragment commits run later on the main thread, so the looper is idled before anything is
        // asserted.
        SlikePlayer2.get().playMedia(config, new RenderingObjects(containerId, activity.getSupportFragmentManager()), Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        assertTrue(fragment instanceof ExoPlayerFragment);
        // Status id 20 must be among those reported.
        assertTrue(states.contains(20));
        // The fragment's getPlayer is cast to CorePlayer, whose own getPlayer exposes the
        // SimpleExoPlayer; its current media item must carry the configured URL.
        CorePlayer core = (CorePlayer) ((ExoPlayerFragment) fragment).getPlayer();
        assertNotNull(core);
        SimpleExoPlayer exo = core.getPlayer();
        assertNotNull(exo);
        assertEquals("http://127.0.0.1:9/clip.mp4", String.valueOf(exo.getCurrentMediaItem().localConfiguration.uri));
    }

    @Test
    public void unmutingTheVideoGivesItsSoundBack() {
        int containerId = View.generateViewId();
        FragmentActivity activity = host(containerId);
        MediaConfig config = new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 1);
        SlikePlayer2.get().playMedia(config, new RenderingObjects(containerId, activity.getSupportFragmentManager()), Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();

        // mute and isMuted act on the singleton's current player, the one started above.
        SlikePlayer2.get().mute(true);
        assertTrue(SlikePlayer2.get().isMuted());
        SlikePlayer2.get().mute(false);
        assertFalse("the sound comes back", SlikePlayer2.get().isMuted());
    }

    @Test
    public void videoSiteIdPlaysInTheEmbeddedSitePlayer() throws Exception {
        int containerId = View.generateViewId();
        FragmentActivity activity = host(containerId);
        // An id given through setTPID, rather than a URL, puts YTPlayerFragment in the container.
        MediaConfig config = new MediaConfig().setTPID("aBcDeFgHiJk", 0);

        SlikePlayer2.get().playMedia(config, new RenderingObjects(containerId, activity.getSupportFragmentManager()), Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        assertTrue(fragment instanceof in.slike.player.v3.tp.YTPlayerFragment);
        // The fragment's view must contain the R.id.ytview view.
        assertNotNull(fragment.getView().findViewById(R.id.ytview));
        assertTrue(states.contains(20));

        // A social-network video plays in that site's video plugin, whose page hands the plugin's events to the bridge.
        SlikePlayer2.get().playMedia(new MediaConfig().setTPID("https://www.facebook.com/watch/?v=10", 10),
                new RenderingObjects(containerId, activity.getSupportFragmentManager()), Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The second playMedia replaces the fragment in the same container; the shadow keeps the
        // page that was loaded through loadDataWithBaseURL.
        WebView web = activity.getSupportFragmentManager().findFragmentById(containerId).getView().findViewById(R.id.fb_player_web_view);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must load the plugin script, keep the plugin instance in window.video and
        // forward its events to FBBridge.
        assertTrue(page, page.contains("src='https://connect.facebook.net/en_US/sdk.js'") && page.contains("window.video = msg.instance")
                && page.contains("FBBridge.onEvent"));
        // The plugin then reports that it plays: pausing the player pauses the plugin's video.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.facebook.com/");
        // The object registered under "FBBridge" has onEvent called through reflection with
        // setAccessible, as the page's script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("FBBridge");
        java.lang.reflect.Method onEvent = bridge.getClass().getMethod("onEvent", String.class, String.class);
        onEvent.setAccessible(true);
        // After the "startedPlaying" event, pause is expected to send the guarded pause script,
        // which is the last script evaluated.
        onEvent.invoke(bridge, "startedPlaying", "undefined");
        shadowOf(Looper.getMainLooper()).idle();
        SlikePlayer2.get().pause();
        assertEquals("if (window.video) video.pause();", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void offlineStartReportsNetworkError() {
        int containerId = View.generateViewId();
        FragmentActivity activity = host(containerId);
        // With no active network info, the device looks offline to the player.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MediaConfig config = new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 1);

        SlikePlayer2.get().playMedia(config, new RenderingObjects(containerId, activity.getSupportFragmentManager()), Pair.create(0, 0L), listener);
        shadowOf(Looper.getMainLooper()).idle();

        // The first error must have code 409, and no fragment may be added to the container.
        assertEquals(409, errors.get(0).getCode());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(containerId));
    }
}
