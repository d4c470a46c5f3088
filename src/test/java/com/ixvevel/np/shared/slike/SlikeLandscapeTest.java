/*
 * Runs one Robolectric test against sample feeds copied into a class-wide temporary folder,
 * edited, and served by a local server on port 8089 that starts once before the test and stops
 * after it. The test opens the liveblog screen for detail id 5101 and waits for the video row's
 * tagged play button. It taps that button, waits for the full-screen control and the shared
 * player, then taps full screen. It ends by checking the landscape fragment's view and the
 * requested orientation.
 */
package com.ixvevel.np.shared.slike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalFeedServer;

/** A video update of a live blog plays in its row, and the player's full-screen button moves it to the landscape screen. */
@RunWith(RobolectricTestRunner.class)
public class SlikeLandscapeTest {
    /**
     * A class rule wraps the BeforeClass method, so the folder exists when startServer copies the
     * feeds into it, and it is deleted after the class.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    /**
     * Static so the BeforeClass and AfterClass methods share the one server.
     */
    private static LocalFeedServer server;

    /** The sample feeds, with a live blog whose one update is a video, and that video's stream feed at the player SDK's base URL. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File root = new File(feeds, "root.json");
        // Adds live_blog_url as the first key of the root feed's urls object by replacing its
        // opening text; the trailing comma needs the object to already hold another key, or the
        // JSON breaks.
        AppTests.edit(root, "\"urls\": {",
                "\"urls\": {\"live_blog_url\": \"http://127.0.0.1:8089/lb/msidNumber.json\", ");
        // The file name matches the detailID the test opens; one entry of type v whose detailmsg,
        // vid5101, is the id the stream feed below is written under, with lbcount 1 for that one
        // entry.
        AppTests.write(new File(feeds, "lb/5101.json"),
                "{\"lbcontainer\": {\"lbcount\": \"1\"}, \"lbcontent\": [{\"type\": \"v\", \"detailmsg\": \"vid5101\", \"title\": \"A video update\"}]}");
        // Gives vid5101 a name and a single hls URL on the same local server.
        AppTests.writeStreamFeed(feeds, "d5/10", "vid5101",
                "\"name\": \"A video update\", \"hls\": [\"http://127.0.0.1:8089/video/5101.m3u8\"]");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aLiveBlogVideoGoesFullScreenInLandscape() throws Exception {
        AppTests.startWorkManager();
        Bundle args = new Bundle();
        args.putString("detailID", "5101");
        args.putString("sectionName", "Live");
        FragmentContentActivity activity = AppTests.openScreen(args, "liveblog", -1);
        View screen = activity.getWindow().getDecorView();
        // One-element arrays let the lambdas hand back the view they find, since a lambda can
        // capture only effectively final locals.
        View[] play = new View[1];
        // Polls until a visible, tagged play button is laid out; play[0] keeps the last one found
        // for the click.
        assertTrue("the video update shows its play button", AppTests.idleUntilLaidOut(screen, () -> (play[0] = videoPlayButton(screen)) != null));
        play[0].performClick();
        View[] fullScreen = new View[1];
        // Both must hold in the same check: the fullscreen view exists and the shared player
        // reports type 6.
        boolean plays = AppTests.idleUntilLaidOut(screen, () -> (fullScreen[0] = screen.findViewById(R.id.fullscreen)) != null
                && in.slike.player.v3.SlikePlayer2.get().getPlayerType() == 6);
        assertTrue("the video plays in its row with the player's controls", plays);
        fullScreen[0].performClick();
        // Looks the fragment up by tag twice in one check; the cast runs only after instanceof
        // passes, and a non-null view means onCreateView has run.
        assertTrue("the landscape screen holds the player", AppTests.idleUntilLaidOut(screen, () -> activity.getSupportFragmentManager()
                .findFragmentByTag("SlikeLandscapeFragment") instanceof SlikeLandscapeFragment
                && ((SlikeLandscapeFragment) activity.getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment")).getView() != null));
        // Checks the orientation the activity asked for, not the current configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** The shown play button of a video update (the row's button carries its update). */
    private static View videoPlayButton(View view) {
        // Returning here before descending skips a hidden view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A play button with nothing stored under epaper_tag_value is passed over, so only a row
        // bound to an update counts.
        if (view.getId() == R.id.img_play_ro && view.getTag(R.id.epaper_tag_value) != null) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        // Depth-first in child order; the first match found wins.
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = videoPlayButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
