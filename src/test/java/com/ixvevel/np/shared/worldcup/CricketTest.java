/*
 * Replaces the top section with a live cricket card, a points table widget and one news item, each
 * widget pointing at its own feed on the local server. It also seeds the saved live score
 * notification that the pinned score reads. The test waits until the home list shows both widgets
 * and the pin text, then clicks it with overlays allowed. It finds the FloatingCricketScoreService
 * start among the application's started services and runs that service by hand. Finally it looks
 * through the window manager's added views for the pinned match.
 */
package com.ixvevel.np.shared.worldcup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.shows;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.shownText;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.floatingWidget.FloatingCricketScoreService;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import localserver.LocalFeedServer;

/** Cricket on the home list: the live score card with its pin score, the floating score it starts, the points table. */
@RunWith(RobolectricTestRunner.class)
public class CricketTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server serves the rule's root folder itself, not a subfolder.
        File feeds = temp.getRoot();
        AppTests.copySampleFeeds(feeds);
        // Each item's tn picks its kind, and the two widgets' url fields point at the cricket
        // feeds written below.
        write(new File(feeds, "section/top.json"), "{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": ["
                + "{\"id\": \"7001\", \"tn\": \"cricket_widget\", \"hl\": \"Live cricket\", \"url\": \"http://127.0.0.1:8089/cricket/live.json\"},"
                + "{\"id\": \"7002\", \"tn\": \"type_cricscroll_widget\", \"hl\": \"Standings\", \"url\": \"http://127.0.0.1:8089/cricket/points.json\"},"
                + "{\"id\": \"1001\", \"tn\": \"news\", \"hl\": \"Local server is up\", \"dl\": \"14 Dec 2026 08:00:00\", \"sd\": \"local\"}]}");
        // The live feed has a single calendar entry and isPinScoreShown set to true, so the card
        // offers the pin text the test waits for and clicks.
        write(new File(feeds, "cricket/live.json"), "{\"timesframeseconds\": \"30\", \"isPinScoreShown\": \"true\", \"pinScoreText\": \"Pin the score\","
                + " \"Calendar\": [{\"matchnumber\": \"Match 5\", \"isprogress\": \"1\", \"matchstatus\": \"India batting\","
                + " \"teama_short\": \"IND\", \"teamb_short\": \"AUS\", \"teama_score\": \"120/3\", \"teama_overs\": \"15.2\"}]}");
        write(new File(feeds, "cricket/points.json"), "{\"title\": \"Points table\", \"teams\": ["
                + "{\"position\": 1, \"name\": \"India\", \"played\": 3, \"win\": 3, \"loss\": 0, \"points\": 6, \"nrr\": \"+1.20\"},"
                + "{\"position\": 2, \"name\": \"Australia\", \"played\": 3, \"win\": 1, \"loss\": 2, \"points\": 2, \"nrr\": \"-0.40\"}]}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void scoreCardAndPointsTableShowTheirFeedsAndThePinnedScoreFloats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A live score notification leaves its match behind for the pinned score.
        PrefsHelper.getPreferences(app).edit().putString("liveCricketNotificationData",
                "{\"data\": {\"teama\": {\"name\": \"IND\"}, \"teamb\": {\"name\": \"AUS\"}, \"matchProgress\": \"0\","
                        + " \"vsText\": \"IND vs AUS\", \"status\": \"Toss soon\"}}").commit();
        // The notification data is committed before MainActivity is built. The bubble is expected
        // to show its vsText and status, not the live feed's match.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue("the score card and the points table show", AppTests.idleUntil(() ->
                shows(root, "Live cricket", "IND", "AUS", "Points table", "Australia", "+1.20", "Pin the score"), 120));

        // Robolectric reports overlay drawing as allowed before the pin is clicked.
        ShadowSettings.setCanDrawOverlays(true);
        ((View) shownText(root, "Pin the score").getParent()).performClick();
        Intent started = null;
        // getNextStartedService takes each recorded start off the queue, so the loop drains it and
        // keeps the last start of the floating service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (FloatingCricketScoreService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("the floating score is started", started);
        // Robolectric starts no services itself, so the service is created here and given the
        // start intent with flags 0 and start id 1.
        Robolectric.buildService(FloatingCricketScoreService.class, started).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        boolean floats = false;
        // Robolectric's window manager shadow records the views the service added. floats becomes
        // true if any of them shows the pinned match's text.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) floats |= shows(v, "IND vs AUS", "Toss soon");
        assertTrue("the floating bubble shows the pinned match", floats);
    }
}
