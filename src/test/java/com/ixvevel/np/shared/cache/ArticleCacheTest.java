/*
 * One Robolectric case checks that a wire story is fetched once and then answered from
 * ArticleCache with no server and no network. Class setup serves only a root.json copied from the
 * stubs with a live_blog_url added, and the full story under wire/5001.json. The case first loads
 * the root feed through MasterFeedManager so the URL is known. It then loads a teaser item through
 * ArticleCache.loadArticle. Last, it removes the server and the network and reads the story back
 * with getCached.
 */
package com.ixvevel.np.shared.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.util.JsonReader;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalFeedServer;

/**
 * The article cache: a wire story of a list is fetched at the root feed's live blog URL once, and
 * is then read from the cache with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCacheTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.getRoot();
        String root = AppTests.read(new File("stubs/feeds/root.json"));
        // The story file written below is named after the teaser's id, 5001.
        AppTests.write(new File(feeds, "root.json"), root.replace("\"urls\": {",
                "\"urls\": {\"live_blog_url\": \"http://127.0.0.1:8089/wire/msidNumber.json\","));
        // Its headline differs from the teaser's "Teaser", so a title of "Full wire story" can
        // only come from this file.
        AppTests.write(new File(feeds, "wire/5001.json"), "{\"id\": \"5001\", \"tn\": \"news\", \"hl\": \"Full wire story\"}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        // The case stops the server itself and clears the field, so this check keeps the server
        // from being stopped twice.
        if (server != null) server.stop();
    }

    @Test
    public void wireStoryIsFetchedOnceAndReadFromTheCacheWithoutNetwork() throws Exception {
        // a device grants the network state at install (Robolectric grants none)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AtomicReference<Object> root = new AtomicReference<>();
        // Success and error both land in the one reference, so the wait ends either way and the
        // next assertion prints the error.
        MasterFeedManager.getMasterManager(app).loadFeedWithFlag(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig response) {
                root.set(response);
            }

            @Override
            public void onRootFeedError(VolleyError error) {
                root.set(error);
            }
        }, false);
        assertTrue(AppTests.idleUntil(() -> root.get() != null, 40));
        assertTrue("root feed failed: " + root.get(), root.get() instanceof AppConfig);

        FeedItem wire = new FeedItem(MasterFeedManager.getPlayerConfig(app))
                .readFrom(new JsonReader(new StringReader("{\"id\": \"5001\", \"tn\": \"mediawire\", \"hl\": \"Teaser\"}")));
        AtomicReference<FeedItem> loaded = new AtomicReference<>();
        ArticleCache.loadArticle(app, wire, loaded::set);
        assertTrue("not loaded", AppTests.idleUntil(() -> loaded.get() != null, 40));
        assertEquals("Full wire story", loaded.get().getTitle().toString());

        server.stop();
        server = null;
        // With the server gone and no active network, only a stored copy can give the full title,
        // and getCached answers at once with no polling.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Full wire story", ArticleCache.getCached(app, wire).getTitle().toString());
    }
}
