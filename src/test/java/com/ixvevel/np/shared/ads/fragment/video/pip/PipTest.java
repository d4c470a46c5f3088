/*
 * Robolectric tests of the video screen, opened through FragmentContentActivity under the
 * "video_play" key. Class setup copies the sample feeds into a temporary folder, adds one switch
 * to root.json and serves the folder on port 8089 for every case. Each case goes through open(),
 * which declares picture-in-picture support and waits until the app reports the switch read from
 * the root feed before it builds the activity. openPlayingVideo also waits for the player's
 * controls. Every case ends by pausing, stopping and destroying the activity and then idling, so
 * its playback work does not run into the next case.
 */
package com.ixvevel.np.shared.ads.fragment.video.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/** The video screen: full screen, and picture in picture (leaving a playing video asks once, then the video goes on in its PiP window). */
@RunWith(RobolectricTestRunner.class)
public class PipTest {
    /**
     * A class rule, so one folder serves all cases and is removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    private static LocalFeedServer server;

    /** The sample root feed, with the feed switch that lets videos go full screen and into PiP. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        String root = AppTests.read(new File(feeds, "root.json"));
        // The key is spliced in right after the opening brace of pub_specific, so this only works
        // while the sample root.json holds that exact text; otherwise the feed is served unchanged
        // and the wait in open() fails.
        AppTests.write(new File(feeds, "root.json"), root.replace("\"pub_specific\": {",
                "\"pub_specific\": {\"language_offline_download_enabled\": \"true\", "));
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void fullScreenButtonTurnsThePlayingVideoToLandscapeAndBack() throws Exception {
        ActivityController<FragmentContentActivity> screen = openPlayingVideo();
        // The full-screen button sits in the player's control view, reached through the fragment's
        // view holder; openPlayingVideo has already waited for both to exist.
        View fullScreen = ((View) ((PipFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.contentView))
                .getViewHolder().getPlayerView().getControl()).findViewById(R.id.fullscreen);
        fullScreen.performClick();
        AppTests.idle(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
        fullScreen.performClick();
        AppTests.idle(2);
        // The second click does not go back to portrait: it hands rotation back to the user's own
        // setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, screen.get().getRequestedOrientation());
        screen.pause().stop().destroy();
        AppTests.idle(2);
    }

    @Test
    public void aVideoSiteIdPlaysInTheEmbeddedSitePlayer() throws Exception {
        Bundle args = new Bundle();
        args.putString("video_youtube_id", "aBcDeFgHiJk");
        ActivityController<FragmentContentActivity> screen = open(args);
        PipFragment pip = (PipFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.contentView);
        // The site player is added to the fragment's child container some time after setup, so the
        // check polls for it.
        assertTrue(AppTests.idleUntil(() -> pip.getChildFragmentManager().findFragmentById(R.id.container)
                instanceof in.slike.player.v3.tp.YTPlayerFragment, 40));
        screen.pause().stop().destroy();
        AppTests.idle(2);
    }

    @Test
    public void backOnAPlayingVideoAsksOnceThenEntersPip() throws Exception {
        ActivityController<FragmentContentActivity> screen = openPlayingVideo();
        FragmentContentActivity activity = screen.get();
        activity.onBackPressed();
        AppTests.idle(2);
        // The sheet is taken as the latest dialog Robolectric saw; the PiP check just below proves
        // that the back press alone did not enter PiP.
        BottomSheetDialog ask = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the PiP options sheet", ask);
        assertFalse(activity.isInPictureInPictureMode());
        ask.findViewById(R.id.submit).performClick();
        AppTests.idle(2);
        assertTrue(activity.isInPictureInPictureMode());
        screen.pause().stop().destroy();
        AppTests.idle(2);
    }

    private static ActivityController<FragmentContentActivity> openPlayingVideo() throws Exception {
        Bundle args = new Bundle();
        args.putString("videoPLayUrl", "http://127.0.0.1:8089/video/5001.mp4");
        ActivityController<FragmentContentActivity> screen = open(args);
        PipFragment pip = (PipFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.contentView);
        // Both the view holder and its control must exist before a caller can reach the
        // full-screen button through them.
        AppTests.idleUntil(() -> pip.getViewHolder() != null && pip.getViewHolder().getPlayerView().getControl() != null, 40);
        return screen;
    }

    /** The video screen (its screen key) on the given arguments, opened once the root feed is read. */
    private static ActivityController<FragmentContentActivity> open(Bundle args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTests.startWorkManager();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Waiting for the switch added in startServer makes sure the root feed was fetched before
        // the screen is built.
        assertTrue("the root feed's switch is read", AppTests.idleUntil(() -> com.ixvevel.np.shared.utils.NavigationHelper.isOfflineModeEnabled(app), 40));
        // setup() takes the activity through create, start and resume, so the fragment is in place
        // when the controller returns.
        return Robolectric.buildActivity(FragmentContentActivity.class, FragmentContentActivity.createIntent(app, args, "video_play", -1)).setup();
    }
}
