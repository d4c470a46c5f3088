/*
 * Opens the GIF and short-media screen on the sample section feed and checks that both items are
 * listed. It then taps the first row's play indicator and waits for the GIF player fragment. A tap
 * on the second row must show the player's error text in that row. The server starts once per
 * class, WorkManager is started before each test, and the list is given fixed rounds of looper
 * time and layout before anything is checked.
 */
package com.ixvevel.np.shared.media.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalFeedServer;

/** The GIF and short-media screen, opened under its screen key, lists the items of its feed. */
@RunWith(RobolectricTestRunner.class)
public class GvmTest {
    @org.junit.ClassRule
    public static org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();
    private static LocalFeedServer server;

    /** The sample feeds, with the player SDK's stream feed of the first GIF at the SDK's base URL (R.string.slike_base_url). */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // Only gif3001 gets a stream feed, so the second item, whose stream id has no feed, is the
        // one expected to fail.
        AppTests.writeStreamFeed(feeds, "f3/00", "gif3001",
                "\"name\": \"A sample GIF\", \"at\": \"gif\", \"flavors\": [{\"type\": \"gif\", \"url\": \"http://127.0.0.1:8089/gif/3001.mp4\"}]");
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
    public void gvmListsTheFeedsItemsATapOnAGifPlaysItInItsRowAndOneWithNoStreamShowsThePlayersError() throws Exception {
        Bundle args = new Bundle();
        args.putString("sectionUrl", "http://127.0.0.1:8089/section/gvm.json");
        args.putString("sectionName", "GIFs");
        // There is no condition to wait for here, so the loop below gives the screen 20 rounds of
        // 250 ms looper time each, 5 s in all, plus 20 real sleeps of 50 ms, 1 s in all, for
        // background fetches, laying out after each round so the list binds its rows.
        FragmentContentActivity activity = AppTests.openScreen(args, "gmv_fragment", -1);
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(50);
            AppTests.layOut(root);
        }
        // The screen fragment is the one placed in the activity's contentView container.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue(screen instanceof GvmFragment);
        assertTrue("the first item is listed", hasText(screen.getView(), "A sample GIF"));
        assertTrue("the second item is listed", hasText(screen.getView(), "Another sample GIF"));

        // Robolectric's media player plays only sources it is told of.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://127.0.0.1:8089/gif/3001.mp4"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // findViewById returns the first match in view order, which is the first item's row.
        screen.getView().findViewById(R.id.videoIconIndicator).performClick();
        assertTrue("the GIF plays in its row", AppTests.idleUntil(() -> screen.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof in.slike.player.v3.tp.GifyPlayerFragment && f.getView() != null), 40));

        // Walks up from the second item's title to the view whose parent is the RecyclerView,
        // which is that item's row, so the indicator and error view below are looked up in that
        // row alone.
        View second = find(screen.getView(), "Another sample GIF");
        while (!(second.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) second = (View) second.getParent();
        second.findViewById(R.id.videoIconIndicator).performClick();
        View error = second.findViewById(R.id.errorview);
        // The expected text is the SDK's media-meta error string, resolved through the activity so
        // that it matches the current locale.
        assertTrue("the player shows why it cannot play", AppTests.idleUntil(() -> error.getVisibility() == View.VISIBLE
                && find(error, activity.getString(R.string.slk_media_meta_error)) != null, 40));
    }

    private static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the given text exactly;
     * contentEquals compares against any CharSequence, so styled text also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText()) ? view : null;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
