/*
 * Robolectric tests of the home screen's video and live TV sections, run from the app's start on
 * the sample feeds with edits made once in setup and served by a local server on port 8089. Tests
 * open a tab with openTab, tap list rows with synthetic touch events through tapRow and tap, and
 * then start the activity that the tap requested. playing and exo reach the player SDK's current
 * ExoPlayer through the SDK's singleton player. WorkManager is started before each test because
 * the SDK schedules work on it.
 */
package com.ixvevel.np.shared.ctn.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.drawnText;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.livetv.LiveStatus;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.adcontrol.ChannelVisibilityManager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.exitad.LiveTvFragment;
import com.ixvevel.np.shared.slike.SlikeLandscapeFragment;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.ads.IMAAdView;
import in.slike.player.v3.player.ExoPlayerFragment;
import in.slike.player.v3.views.ErrorView;
import in.slike.player.v3core.CLWorker;
import in.slike.player.v3core.ConfigLoader;
import localserver.LocalFeedServer;

/** The video and live TV sections of the home screen, from the app's start on the sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class VideoSectionTest {
    /**
     * The feeds folder is shared by every test, and one test adds a player config file to it.
     */
    @org.junit.ClassRule
    public static org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();
    private static LocalFeedServer server;
    private static File feeds;

    /**
     * The sample feeds, with where a viewer's country is told, which channels each country sees, and a second channel that India does not see;
     * and three more videos in the video section, played by their player SDK id: one with its stream feed, one without, one whose ad flag is on.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The visibility template carries a <cc> placeholder, and the file written below for IN is
        // visible_IN.json, the file that country's viewers read.
        AppTests.edit(new File(feeds, "root.json"), "\"urls\": {", "\"urls\": {\"GEO_URL\": \"http://127.0.0.1:8089/geo.json\", "
                + "\"channel_visiblity_url\": \"http://127.0.0.1:8089/livetv/visible_<cc>.json\", ");
        // Appends a second channel, news25, right after the existing channel entry, which ends in
        // "video": "true"}.
        AppTests.edit(new File(feeds, "livetv/channels.json"), "\"video\": \"true\"}", "\"video\": \"true\"}, {\"channel_id\": \"news25\", \"channelname\": \"Sample News 25\", "
                + "\"caption\": \"Sample News 25\", \"videourl\": \"http://127.0.0.1:8089/livetv/news25.m3u8\", \"video\": \"true\"}");
        AppTests.write(new File(feeds, "geo.json"), "{\"CountryCode\": \"IN\"}");
        // Marks news24 as visible and news25 as not; the message given for news25 is the toast
        // text that the live channel test expects.
        AppTests.write(new File(feeds, "livetv/visible_IN.json"), "{\"data\": [{\"channel_id\": \"news24\", \"video\": \"true\"}, "
                + "{\"channel_id\": \"news25\", \"video\": \"false\", \"videoMsg\": \"Not shown in your country\"}]}");
        // The player SDK's stream feed of the channel, at the SDK's base URL (R.string.slike_base_url).
        AppTests.writeStreamFeed(feeds, "ws/24", "news24",
                "\"name\": \"Sample News 24\", \"isLive\": 1, \"hls\": [\"http://127.0.0.1:8089/livetv/news24.m3u8\"]");
        // Adds three videos after the existing last one; each eid is the player SDK id that its
        // stream feed is written under.
        AppTests.edit(new File(feeds, "section/video.json"), "\"dl\": \"14 Dec 2026 08:30:00\"}", "\"dl\": \"14 Dec 2026 08:30:00\"}, "
                + "{\"id\": \"6001\", \"tn\": \"video\", \"hl\": \"A video with its stream\", \"eid\": \"vfs6001\", \"isAdsToBeShown\": \"false\"}, "
                + "{\"id\": \"6002\", \"tn\": \"video\", \"hl\": \"A video with no stream\", \"eid\": \"vns6002\", \"isAdsToBeShown\": \"false\"}, "
                + "{\"id\": \"6003\", \"tn\": \"video\", \"hl\": \"A video with ads\", \"eid\": \"vad6003\", \"isAdsToBeShown\": \"true\"}");
        // Only 6001 and 6003 get stream feeds, so tapping 6002 leaves the player with nothing to
        // read and it shows its error.
        AppTests.writeStreamFeed(feeds, "s6/00", "vfs6001", "\"name\": \"A video with its stream\", \"hls\": [\"http://127.0.0.1:8089/video/6001.m3u8\"]");
        AppTests.writeStreamFeed(feeds, "d6/00", "vad6003", "\"name\": \"A video with ads\", \"hls\": [\"http://127.0.0.1:8089/video/6003.m3u8\"]");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    /** On a device the manifest's startup provider starts WorkManager, which the player SDK schedules its workers on; Robolectric does not run it. */
    @org.junit.Before
    public void startWorkManager() {
        AppTests.startWorkManager();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void videoSectionListsItsVideosATapPlaysTheVideoOnItsPlayerScreenAndNextPlaysTheFollowingOne() throws Exception {
        // openVideo returns an unstarted controller, and setup starts the video screen.
        FragmentActivity screen = openVideo("First sample video").setup().get();
        assertTrue("the tapped video plays in the player", AppTests.idleUntil(() -> {
            // The player fragment is nested: it sits in the container of the child fragment
            // manager that belongs to the screen's content fragment.
            Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.contentView) == null ? null
                    : screen.getSupportFragmentManager().findFragmentById(R.id.contentView).getChildFragmentManager().findFragmentById(R.id.container);
            return player instanceof ExoPlayerFragment;
        }, 40));
        // The first sample video's source ends in 5001.mp4, and the next button moves to 5002.mp4.
        assertTrue(AppTests.idleUntil(() -> playing().endsWith("/5001.mp4"), 20));

        screen.findViewById(R.id.nextButton).performClick();
        assertTrue("next plays the following video", AppTests.idleUntil(() -> playing().endsWith("/5002.mp4"), 40));
    }

    @Test
    public void aTappedVideosFullScreenControlOpensTheLandscapePlayerAndBackReturns() throws Exception {
        FragmentActivity screen = openVideo("A video with its stream").setup().get();
        View[] fullScreen = new View[1];
        assertTrue("the video plays with the player's controls", AppTests.idleUntilLaidOut(screen.getWindow().getDecorView(),
                () -> (fullScreen[0] = screen.findViewById(R.id.fullscreen)) != null && SlikePlayer2.get().getPlayerType() == 6));
        PlayerView player = screen.findViewById(R.id.top_container);
        // The frame is remembered so the test can tell when the player view has been moved into
        // the landscape player and back.
        View frame = (View) player.getParent();
        fullScreen[0].performClick();
        // Passes once the landscape fragment exists, has its view and has taken the player view
        // out of its original frame.
        assertTrue("the landscape player holds the video", AppTests.idleUntil(() -> landscape(screen) != null && landscape(screen).getView() != null
                && player.getParent() != frame, 20));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        ((DialogFragment) landscape(screen)).getDialog().onBackPressed();
        // Back closes the landscape fragment, puts the player view back in its frame and restores
        // portrait orientation.
        assertTrue("back returns the video to the list screen", AppTests.idleUntil(() -> landscape(screen) == null && player.getParent() == frame, 20));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    private static Fragment landscape(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment");
    }

    @Test
    public void aTappedVideoWithNoStreamShowsThePlayersError() throws Exception {
        FragmentActivity screen = openVideo("A video with no stream").setup().get();
        ErrorView error = screen.findViewById(R.id.errorview);
        assertTrue("the player shows its error", AppTests.idleUntilLaidOut(screen.getWindow().getDecorView(), () -> error.getVisibility() == View.VISIBLE, 40));
        // drawnText finds the view that draws this text inside the error view; null means the
        // message is not shown.
        assertNotNull(drawnText(error, "The video's details could not be read."));
    }

    @Test
    public void aTappedVideoWithItsAdFlagOnAsksForItsPreRollAndWithNoFillPlays() throws Exception {
        // Gives the player config a default pre-roll entry, so a video whose ad flag is on asks
        // for an ad first.
        AppTests.write(new File(feeds, "slike/feed/playerconfig/beta/r001/localplayerkey.json"),
                "{\"ads\": {\"default\": {\"pre\": [\"pre1\", \"https://pubads.g.doubleclick.net/gampad/ads?iu=/sample/preroll\"]}}}");
        CLWorker.lastApikey = null; // an earlier test of this JVM loaded the player config less than an hour ago
        ConfigLoader.get().init(RuntimeEnvironment.getApplication().getString(R.string.slike_api_key), true, false, null);
        try {
            // Waits until the freshly loaded config lists default ads before the video screen is
            // opened.
            assertTrue("the player config is loaded", AppTests.idleUntil(() -> !ConfigLoader.get().getConfig().getAds(1, "default").isEmpty(), 40));
            ActivityController<FragmentContentActivity> screen = openVideo("A video with ads");
            boolean[] adView = new boolean[1];
            // Registered before setup, with recursion on, so the attach of the ad fragment is
            // caught even if it sits in a child manager.
            screen.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                    // OR-ing keeps the flag true once any ad fragment has attached.
                    adView[0] |= f instanceof IMAAdView;
                }
            }, true);
            screen.setup();
            assertTrue("the pre-roll is asked for", AppTests.idleUntil(() -> adView[0], 40));
            // With no fill, the video itself must load and be set to play.
            assertTrue("with no fill the video plays", AppTests.idleUntil(() -> playing().endsWith("/6003.m3u8") && exo().getPlayWhenReady(), 20));
        } finally {
            ConfigLoader.get().getConfig().getAdsMap().clear(); // the config outlives the test in this JVM
        }
    }

    /** From the Videos tab, taps the video of the given title and makes the video list screen that the tap starts (to be set up). */
    private static ActivityController<FragmentContentActivity> openVideo(String title) throws Exception {
        MainActivity activity = openTab("Videos");
        VideoListFragment list = AppTests.findFragment(activity.getSupportFragmentManager(), VideoListFragment.class);
        assertTrue("the videos are laid out", AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(list.getView(), title) != null, 40));
        // The tap asks to start the video screen; Robolectric records the intent instead of
        // launching it.
        tapRow(drawnText(list.getView(), title));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), intent.getComponent().getClassName());
        // Returned without setup, so a caller can register fragment callbacks before the screen
        // starts.
        return Robolectric.buildActivity(FragmentContentActivity.class, intent);
    }

    /** The source of the video that the player SDK plays now. */
    private static String playing() {
        com.google.android.exoplayer2.SimpleExoPlayer exo = exo();
        // Returns an empty string when there is no player or no current item, so endsWith checks
        // fail instead of throwing.
        return exo == null || exo.getCurrentMediaItem() == null ? "" : String.valueOf(exo.getCurrentMediaItem().localConfiguration.uri);
    }

    /** The player SDK's ExoPlayer now, or null. */
    private static com.google.android.exoplayer2.SimpleExoPlayer exo() {
        Object player = SlikePlayer2.get().getPlayer();
        // Only an ExoPlayerFragment exposes the core player, whose getPlayer gives the ExoPlayer.
        Object core = player instanceof ExoPlayerFragment ? ((ExoPlayerFragment) player).getPlayer() : null;
        return core == null ? null : ((in.slike.player.v3.player.CorePlayer) core).getPlayer();
    }

    @Test
    public void liveTvSectionLaysOutItsChannelsAndCategoryRows() throws Exception {
        MainActivity activity = openTab("Live TV");
        LiveTvFragment live = AppTests.findFragment(activity.getSupportFragmentManager(), LiveTvFragment.class);
        // The category's videos are the last thing laid out, so the test waits for them before
        // checking the channel row.
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(live.getView(), "Second sample video") != null, 40);
        assertNotNull("the channel row", drawnText(live.getView(), "Sample News 24"));
        assertNotNull("the category's videos", drawnText(live.getView(), "Second sample video"));
    }

    @Test
    public void aLiveChannelPlaysWhereTheViewersCountrySeesItAndSaysWhyNotWhereItDoesNot() throws Exception {
        MainActivity activity = openTab("Live TV");
        LiveTvFragment live = AppTests.findFragment(activity.getSupportFragmentManager(), LiveTvFragment.class);
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(live.getView(), "Sample News 24") != null, 40);
        tapRow(drawnText(live.getView(), "Sample News 24"));
        // peek leaves the intent in place, so getNextStartedActivity can read it on the next line.
        assertTrue("the channel's screen opens", AppTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 40));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Sample News 24", intent.getStringExtra("live_tv_name"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        assertTrue("the channel plays", AppTests.idleUntil(() -> AppTests.findFragment(screen.getSupportFragmentManager(), ExoPlayerFragment.class) != null, 40));

        // Climbs from the channel's text to its RecyclerView and scrolls to position 1, so the
        // second channel gets laid out and can be tapped.
        View channelRow = drawnText(live.getView(), "Sample News 24");
        while (!(channelRow instanceof androidx.recyclerview.widget.RecyclerView)) channelRow = (View) channelRow.getParent();
        ((androidx.recyclerview.widget.RecyclerView) channelRow).scrollToPosition(1);
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(live.getView(), "Sample News 25") != null, 8);
        tapRow(drawnText(live.getView(), "Sample News 25"));
        // Lets the visibility answer arrive and the toast appear.
        AppTests.idle(4);
        assertEquals("Not shown in your country", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the first channel's screen may open once more when its status arrives; the hidden channel's never does
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Drains every recorded start, so a late start for the hidden channel cannot slip by.
            assertNotEquals("Sample News 25", started.getStringExtra("live_tv_name"));
        }
    }

    @Test
    public void twoAsksForTheChannelsVisibilityBeforeItsAnswerAreBothAnswered() throws Exception {
        // A fresh manager has no cached or in-flight answer, so both requests below go through the
        // pending path.
        AppTests.forgetInstance(ChannelVisibilityManager.class);
        Context app = RuntimeEnvironment.getApplication();
        int[] answered = {0};
        ChannelVisibilityManager.ChannelVisibilityCallback counted = new ChannelVisibilityManager.ChannelVisibilityCallback() {
            public void onVisibilityLoaded(LiveStatus status) { answered[0]++; }
            public void onVisibilityFailed(VolleyError error) { }
        };
        // Both requests are made before any idling, so the second arrives while the first is still
        // unanswered.
        for (int i = 0; i < 2; i++) ChannelVisibilityManager.getManager(app).fetchChannelVisibility(new VolleyRequestManager(app).newRequest("live"),
                "http://127.0.0.1:8089/livetv/visible_IN.json", "news24", counted);
        // Both callbacks must run; a count of 1 would mean the second request was dropped.
        assertTrue(AppTests.idleUntil(() -> answered[0] == 2, 40));
    }

    /** Taps the list row that shows the given text. */
    private static void tapRow(View text) throws InterruptedException {
        // Climbs to the view that is a direct child of the RecyclerView, since that is the list
        // row.
        View row = text;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // The row's bounds are in the RecyclerView's coordinates, so the tap lands at the row's
        // center as seen by the list.
        tap((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        AppTests.idle(2);
    }

    private static MainActivity openTab(String name) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen, and its tabs, come once the start flow has the reader's region.
        TabLayout[] home = new TabLayout[1];
        // The tabs appear only after the start flow has the reader's region, so this waits until
        // at least one tab exists.
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> (home[0] = activity.findViewById(R.id.tabs)) != null && home[0].getTabCount() > 0, 80);
        TabLayout tabs = home[0];
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // No break here: if several tabs share the name, the last one is selected.
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        AppTests.idle(4);
        return activity;
    }

    /** A tap as a finger gives it: down and up at one point of the view. */
    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up event comes 50 ms later, as a short tap.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
