/*
 * Checks that opening the main activity sends a page view for the home list to a local endpoint.
 * Class setup copies the sample feeds and adds page-view data to the top section feed. It then
 * builds a LocalEndpoint over that folder with the /ibeat path. The test polls the endpoint for
 * the first request and checks its decoded query for the values added in setup.
 */
package com.ixvevel.np.shared.ibeat;

import static org.junit.Assert.assertTrue;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;

import testsupport.LocalEndpoint;

/** Content analytics from the app's start: a list page's page view reaches the page-view endpoint (R.string.iBeatTrackerUrl). */
@RunWith(RobolectricTestRunner.class)
public class IBeatManagerTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalEndpoint endpoint;

    /** The sample feeds, the home list's page carrying its page-view data; the application asks for the region as it is created. */
    @BeforeClass
    public static void serveFeeds() throws Exception {
        File feeds = tmp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File top = new File(feeds, "section/top.json");
        JSONObject feed = new JSONObject(AppTests.read(top));
        // The url and catname set here are the two values the test later looks for in the sent
        // query.
        feed.put("ibeat", new JSONObject().put("url", "http://news.example.com/top").put("id", "100").put("catname", "Top Stories"));
        AppTests.write(top, feed.toString());
        // Built in class setup rather than in the test, because the application requests the
        // region while it is created, before any test body runs.
        endpoint = new LocalEndpoint("/ibeat", feeds);
    }

    @AfterClass
    public static void stop() {
        endpoint.close();
    }

    @Test
    public void homeListsPageViewIsSent() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the lambda keep the polled request, since a lambda can capture
        // only effectively final locals.
        LocalEndpoint.Request[] view = new LocalEndpoint.Request[1];
        // Each condition check polls once and keeps whatever it gets, so the first request found
        // is the one inspected; 60 is the limit passed to idleUntil.
        assertTrue("a page view is sent", AppTests.idleUntil(() -> (view[0] = endpoint.poll()) != null, 60));
        // The query arrives URL-encoded, so it is decoded before the substring checks; on failure
        // the whole decoded query becomes the message.
        String query = URLDecoder.decode(view[0].getQuery(), "UTF-8");
        assertTrue(query, query.contains("http://news.example.com/top") && query.contains("Top Stories"));
    }
}
