/*
 * Starts MainActivity against a local feed server on the stubs/feeds folder. It then polls the
 * requests the server has recorded until one posted to /ga/collect names the home section list in
 * its cd field. fields splits each posted body into URL-decoded form fields, and the matching
 * hit's type and tid are then checked.
 */
package com.ixvevel.np.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalFeedServer;

/** Screen views tracked through AnalyticsTracker reach the analytics collect endpoint (R.string.ga_collect_url). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void homeSectionListViewIsPostedAsScreenView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda store the hit it finds, since a captured local must
        // be effectively final.
        Map<String, String>[] hit = new Map[1];
        AppTests.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            AppTests.layOut(root);
            // Each round rescans every recorded post, and a later match replaces an earlier one.
            for (LocalFeedServer.Posted p : server.getPosted()) {
                Map<String, String> fields = fields(p.bodyText());
                if (p.path.equals("/ga/collect") && "Home/Top Stories/list".equals(fields.get("cd"))) hit[0] = fields;
            }
            return hit[0] != null;
        }, 80);
        // Re-checks the hit because the wait's own result is discarded.
        assertTrue("the first section list's view is posted", hit[0] != null);
        assertEquals("screenview", hit[0].get("t"));
        assertEquals("UA-00000000-1", hit[0].get("tid"));
    }

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            // The limit of 2 keeps any further '=' inside the value. A pair with no '=' is
            // dropped, and a repeated name keeps its last value. For example, cd=Home%2FTop maps
            // cd to Home/Top.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }
}
