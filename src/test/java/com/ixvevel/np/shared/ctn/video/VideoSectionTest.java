package com.ixvevel.np.shared.ctn.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.drawnText;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.exitad.LiveTvFragment;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.player.ExoPlayerFragment;
import localserver.LocalFeedServer;

/** The video and live TV sections of the home screen, from the app's start on the sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class VideoSectionTest {
    @org.junit.ClassRule
    public static org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();
    private static LocalFeedServer server;

    /** The sample feeds, with where a viewer's country is told, which channels each country sees, and a second channel that India does not see. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        AppTests.edit(new File(feeds, "root.json"), "\"urls\": {", "\"urls\": {\"GEO_URL\": \"http://127.0.0.1:8089/geo.json\", "
                + "\"channel_visiblity_url\": \"http://127.0.0.1:8089/livetv/visible_<cc>.json\", ");
        AppTests.edit(new File(feeds, "livetv/channels.json"), "\"video\": \"true\"}", "\"video\": \"true\"}, {\"channel_id\": \"news25\", \"channelname\": \"Sample News 25\", "
                + "\"caption\": \"Sample News 25\", \"videourl\": \"http://127.0.0.1:8089/livetv/news25.m3u8\", \"video\": \"true\"}");
        AppTests.write(new File(feeds, "geo.json"), "{\"CountryCode\": \"IN\"}");
        AppTests.write(new File(feeds, "livetv/visible_IN.json"), "{\"data\": [{\"channel_id\": \"news24\", \"video\": \"true\"}, "
                + "{\"channel_id\": \"news25\", \"video\": \"false\", \"videoMsg\": \"Not shown in your country\"}]}");
        // The player SDK's stream feed of the channel, at the SDK's base URL (R.string.slike_base_url).
        AppTests.writeStreamFeed(feeds, "ws/24", "news24",
                "\"name\": \"Sample News 24\", \"isLive\": 1, \"hls\": [\"http://127.0.0.1:8089/livetv/news24.m3u8\"]");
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
        MainActivity activity = openTab("Videos");
        VideoListFragment list = AppTests.findFragment(activity.getSupportFragmentManager(), VideoListFragment.class);
        assertTrue("the videos are laid out", AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(list.getView(), "Second sample video") != null, 40));
        tapRow(drawnText(list.getView(), "First sample video"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        assertTrue("the tapped video plays in the player", AppTests.idleUntil(() -> {
            Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.contentView) == null ? null
                    : screen.getSupportFragmentManager().findFragmentById(R.id.contentView).getChildFragmentManager().findFragmentById(R.id.container);
            return player instanceof ExoPlayerFragment;
        }, 40));
        assertTrue(AppTests.idleUntil(() -> playing().endsWith("/5001.mp4"), 20));

        screen.findViewById(R.id.nextButton).performClick();
        assertTrue("next plays the following video", AppTests.idleUntil(() -> playing().endsWith("/5002.mp4"), 40));
    }

    /** The source of the video that the player SDK plays now. */
    private static String playing() {
        Object player = SlikePlayer2.get().getPlayer();
        Object core = player instanceof ExoPlayerFragment ? ((ExoPlayerFragment) player).getPlayer() : null;
        com.google.android.exoplayer2.SimpleExoPlayer exo = core == null ? null : ((in.slike.player.v3.player.CorePlayer) core).getPlayer();
        return exo == null || exo.getCurrentMediaItem() == null ? "" : String.valueOf(exo.getCurrentMediaItem().localConfiguration.uri);
    }

    @Test
    public void liveTvSectionLaysOutItsChannelsAndCategoryRows() throws Exception {
        MainActivity activity = openTab("Live TV");
        LiveTvFragment live = AppTests.findFragment(activity.getSupportFragmentManager(), LiveTvFragment.class);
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
        assertTrue("the channel's screen opens", AppTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 40));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Sample News 24", intent.getStringExtra("live_tv_name"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        assertTrue("the channel plays", AppTests.idleUntil(() -> AppTests.findFragment(screen.getSupportFragmentManager(), ExoPlayerFragment.class) != null, 40));

        View channelRow = drawnText(live.getView(), "Sample News 24");
        while (!(channelRow instanceof androidx.recyclerview.widget.RecyclerView)) channelRow = (View) channelRow.getParent();
        ((androidx.recyclerview.widget.RecyclerView) channelRow).scrollToPosition(1);
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> drawnText(live.getView(), "Sample News 25") != null, 8);
        tapRow(drawnText(live.getView(), "Sample News 25"));
        AppTests.idle(4);
        assertEquals("Not shown in your country", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the first channel's screen may open once more when its status arrives; the hidden channel's never does
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals("Sample News 25", started.getStringExtra("live_tv_name"));
        }
    }

    /** Taps the list row that shows the given text. */
    private static void tapRow(View text) throws InterruptedException {
        View row = text;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        tap((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        AppTests.idle(2);
    }

    private static MainActivity openTab(String name) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> tabs != null && tabs.getTabCount() > 0, 40);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        AppTests.idle(4);
        return activity;
    }

    /** A tap as a finger gives it: down and up at one point of the view. */
    private static void tap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
