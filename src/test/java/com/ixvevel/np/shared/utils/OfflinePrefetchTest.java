/*
 * Runs the app against a local feed server whose top section lists two stories, each with its own
 * article feed, then stops the server to show that stories still open from the app's cache. The
 * first test forces prefetch and waits until AdManager reports both article URLs prefetched and
 * counted under the list fragment's download key. It then opens the second story offline. The
 * second test turns prefetch off and shows that a story opened once online opens again offline. A
 * test that stops the server nulls it, and serverBack starts it again for the next test's
 * application.
 */
package com.ixvevel.np.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.write;

import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.newslist.NewsListFragment;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest;

import org.junit.After;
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
import java.io.IOException;
import java.util.HashSet;

import localserver.LocalFeedServer;

/**
 * Offline reading: the stories of the section list the app shows are fetched into its request
 * cache, counted under the section's prefetch key, and shown in the detail screen with no server;
 * so is a story that was opened once before.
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
        // The folder is kept in a static field because serverBack restarts the server on it
        // between tests.
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The section list is cut to exactly two news items, so both prefetch counts below come to
        // 2.
        write(new File(feeds, "section/top.json"), "{\"pg\":{\"cp\":\"1\",\"pp\":\"10\",\"tp\":\"1\"},\"items\":["
                + "{\"id\":\"2001\",\"tn\":\"news\",\"hl\":\"First\",\"sd\":\"local\"},"
                + "{\"id\":\"2002\",\"tn\":\"news\",\"hl\":\"Second\",\"sd\":\"local\"}]}");
        write(new File(feeds, "article/2001.json"), "{\"it\":{\"id\":\"2001\",\"hl\":\"First\",\"Story\":\"<p>First story body</p>\"}}");
        write(new File(feeds, "article/2002.json"), "{\"it\":{\"id\":\"2002\",\"hl\":\"Second\",\"Story\":\"<p>Second story body</p>\"}}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    /** A test that stopped the server starts it again for the next one's application. */
    @After
    public void serverBack() throws IOException {
        // A null server means the previous test stopped it.
        if (server == null) server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void prefetchedStoryShowsItsBodyWithoutNetwork() throws Exception {
        // the settings' offline download row: on any network for this session
        Application app = RuntimeEnvironment.getApplication();
        ThemeUtils.getInstance(app).setPrefetchForced(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isPrefetched is asked with each article URL in the form the app requests it, with the
        // country code that UserLocationManager adds.
        String first = UserLocationManager.withCountryCode(app, "http://127.0.0.1:8089/article/2001.json?feed=article");
        String second = UserLocationManager.withCountryCode(app, "http://127.0.0.1:8089/article/2002.json?feed=article");
        AdManager prefetch = AdManager.getInstance(app);
        assertTrue("stories not prefetched", AppTests.idleUntil(
                () -> prefetch.isPrefetched(first) && prefetch.isPrefetched(second), 80));

        // both are counted under the section's prefetch key as asked for and answered
        String key = AppTests.findFragment(home.getSupportFragmentManager(), NewsListFragment.class).getDownloadKey();
        // The viewed count can lag behind the prefetched flags, so this waits on it. Its result is
        // not asserted; the assertions after it do that.
        AppTests.idleUntil(() -> prefetch.getPrefetchData(key).getViewedItems() == 2, 20);
        ReadingProgress progress = prefetch.getPrefetchData(key);
        assertEquals(2, progress.getTotalItems());
        assertEquals(2, progress.getViewedItems());

        // With the server stopped, the body can only come from the cache.
        server.stop();
        server = null;
        assertBodyShown(ArticleJobsTest.openArticle(home, "Second"), "Second story body");
    }

    @Test
    public void storyOpenedOnceShowsItsBodyAgainWithoutNetwork() throws Exception {
        // the settings' offline download row: never
        Application app = RuntimeEnvironment.getApplication();
        // An empty prefetchStories set turns prefetch off. commit writes it synchronously, before
        // MainActivity is built and reads it.
        PrefsHelper.getPreferences(app).edit().putStringSet("prefetchStories", new HashSet<>()).commit();
        assertFalse(ThemeUtils.getInstance(app).isPrefetchStories());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first open happens while the server is up, and it leaves the story in the cache for
        // the offline open below.
        assertBodyShown(ArticleJobsTest.openArticle(home, "First"), "First story body");

        server.stop();
        server = null;
        assertBodyShown(ArticleJobsTest.openArticle(home, "First"), "First story body");
    }

    private static void assertBodyShown(FragmentContentActivity detail, String body) throws InterruptedException {
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // Waits for the body text in the page the pager currently shows, found through
        // ArticleJobsTest.page.
        assertTrue(body + " not shown", AppTests.idleUntil(() -> AppTests.shownText(ArticleJobsTest.page(pager), body) != null, 80));
    }
}
