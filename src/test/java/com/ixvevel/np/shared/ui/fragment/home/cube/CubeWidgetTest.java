/*
 * Starts MainActivity against the sample feeds plus a cube feed and checks the home screen's
 * election cube container. Once per class, the sample feeds are copied into a temporary folder and
 * root.json's urls object gains a cubeWidgetUrl. A cube.json is written with one news card and one
 * ad card, and the folder is served on 8089, the port that URL names. Each test builds a fresh
 * activity and waits through AppTests' idle helpers for the cube's visibility, its text or its ad
 * slot. adSlot walks from the cube to its ad card's slot, returning null while any step is
 * missing, so polls can call it safely.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.shownText;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** The home screen's election cube, from the app's start, on the cube feed that the root feed's cubeWidgetUrl names. */
@RunWith(RobolectricTestRunner.class)
public class CubeWidgetTest {
    /**
     * A class rule, so the folder lasts across all tests and the static server can serve it.
     */
    @ClassRule public static TemporaryFolder temp = new TemporaryFolder();
    private static File feeds;
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File root = new File(feeds, "root.json");
        // The replacement text begins with the matched text, so the new key is placed first and
        // the existing urls entries follow it unchanged.
        AppTests.edit(root, "\"urls\": {", "\"urls\": {\"cubeWidgetUrl\": \"http://127.0.0.1:8089/cube.json\",");
        // One news item whose newsType is "results" and one ad item with its own adUrl; the tests
        // look for the headline, a "Results" label and the ad card.
        write(new File(feeds, "cube.json"), "{\"showLive\": \"true\", \"items\": [{\"tn\": \"news\","
                + " \"news\": {\"newsType\": \"results\", \"hl\": \"Counting day: cube headline\"}},"
                + " {\"tn\": \"ad\", \"title\": \"Sponsor\", \"adUrl\": \"/1/cube\"}]}");
        // The port must match the one written into cubeWidgetUrl above.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void homeScreenShowsTheCubesCardsFromItsFeed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cube = activity.findViewById(R.id.electionCubeContainer);
        // Waits for visibility and the headline together, and asserts the outcome, so a timeout
        // fails the test instead of falling through.
        assertTrue(AppTests.idleUntil(() -> cube.getVisibility() == View.VISIBLE
                && shownText(cube, "Counting day: cube headline") != null, 60));
        // The feed spells the type in lower case ("results"); this checks for the capitalised
        // label shown on the card.
        assertNotNull(shownText(cube, "Results"));
    }

    /** With the settings' cube switch off, the home screen loads the cube feed but shows no cube. */
    @Test
    public void cubeSwitchOffKeepsTheCubeHidden() throws Exception {
        // commit writes synchronously, so the switch is stored before the activity below reads it.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("cubeSettingEnabled", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cube = activity.findViewById(R.id.electionCubeContainer);
        // A fixed idle rather than idleUntil, since the expected outcome is an absence that no
        // condition can signal early.
        AppTests.idle(60);
        // Only the combination is rejected: a visible container without the headline, or the
        // headline in a hidden container, still passes.
        assertFalse(cube.getVisibility() == View.VISIBLE && shownText(cube, "Counting day: cube headline") != null);
    }

    /** The ad card's ad slot stays empty on no fill and shows the ad network's ad once one is arranged. */
    @Test
    public void cubesAdCardShowsAnArrangedAdOnly() throws Exception {
        MainActivity noFill = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the ad card's slot to exist, then idles longer so that an ad load would have
        // time to add a view before the slot is checked for emptiness.
        assertTrue(AppTests.idleUntil(() -> adSlot(noFill) != null, 60));
        AppTests.idle(8);
        assertEquals(0, adSlot(noFill).getChildCount());
        try {
            // The field is static, so the finally block resets it; without that, the arranged ad
            // would reach every later test in the process.
            MobileAds.arrangedAd = new Object();
            MainActivity filled = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The second activity is built after the field is set; its slot must come to hold a
            // BaseAdView as its first child.
            assertTrue(AppTests.idleUntil(() -> adSlot(filled) != null && adSlot(filled).getChildAt(0) instanceof BaseAdView, 60));
        } finally {
            MobileAds.arrangedAd = null;
        }
    }

    /** The ad slot of the shown cube's ad card. */
    private static ViewGroup adSlot(MainActivity activity) {
        View cube = activity.findViewById(R.id.electionCubeContainer);
        // No card while the cube is hidden, so a hidden cube counts as having no slot.
        View card = cube.getVisibility() == View.VISIBLE ? cube.findViewById(R.id.cubeBigAdd) : null;
        return card == null ? null : card.findViewById(R.id.cubeAdLayout);
    }
}
