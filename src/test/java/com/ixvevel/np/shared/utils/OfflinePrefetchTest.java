package com.ixvevel.np.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.write;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Cache;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.newslist.NewsListFragment;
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
import java.nio.charset.StandardCharsets;

import localserver.LocalFeedServer;

/**
 * Offline prefetch: the stories of the section list the app shows are fetched into its request
 * cache, counted under the section's prefetch key, and read back from the cache with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePrefetchTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;

    /** The application asks for the region as it is created, so the server is up before. */
    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        write(new File(feeds, "section/top.json"), "{\"pg\":{\"cp\":\"1\",\"pp\":\"10\",\"tp\":\"1\"},\"items\":["
                + "{\"id\":\"1001\",\"tn\":\"news\",\"hl\":\"First\",\"wu\":\"http://127.0.0.1:8089/story/1001.html\"},"
                + "{\"id\":\"1002\",\"tn\":\"news\",\"hl\":\"Second\",\"wu\":\"http://127.0.0.1:8089/story/1002.html\"}]}");
        write(new File(feeds, "story/1001.html"), "<p>First story</p>");
        write(new File(feeds, "story/1002.html"), "<p>Second story</p>");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void sectionStoriesArePrefetchedAndReadFromTheCacheWithoutNetwork() throws Exception {
        // the settings' offline download row: on any network for this session
        Application app = RuntimeEnvironment.getApplication();
        ThemeUtils.getInstance(app).setPrefetchForced(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String first = UserLocationManager.withCountryCode(app, "http://127.0.0.1:8089/story/1001.html");
        String second = UserLocationManager.withCountryCode(app, "http://127.0.0.1:8089/story/1002.html");
        AdManager prefetch = AdManager.getInstance(app);
        assertTrue("stories not prefetched", AppTests.idleUntil(
                () -> prefetch.isPrefetched(first) && prefetch.isPrefetched(second), 80));

        // both are counted under the section's prefetch key as asked for and answered
        String key = find(activity.getSupportFragmentManager()).getDownloadKey();
        AppTests.idleUntil(() -> prefetch.getPrefetchData(key).getViewedItems() == 2, 20);
        ReadingProgress progress = prefetch.getPrefetchData(key);
        assertEquals(2, progress.getTotalItems());
        assertEquals(2, progress.getViewedItems());

        server.stop();
        server = null;
        Cache.Entry cached = NetworkComponent.getNetworkManager(app).newRequest("read").getCachedResponse(second);
        assertEquals("<p>Second story</p>", new String(cached.data, StandardCharsets.UTF_8));
    }

    private static NewsListFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NewsListFragment && f.getView() != null) return (NewsListFragment) f;
            NewsListFragment child = find(f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }
}
