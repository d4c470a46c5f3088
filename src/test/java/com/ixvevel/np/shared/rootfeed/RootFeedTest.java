/*
 * Loads the root feed through MasterFeedManager from a local server whose root.json the test
 * rewrites between steps: first a valid feed with one section, then a truncated body. Results
 * arrive through an AdConfigListener that stores either the AppConfig or the VolleyError in an
 * AtomicReference, and waitFor pumps the main looper until one is set. Order matters: the valid
 * load must come first, so a copy exists in memory and on disk for the forced bad refresh and for
 * a fresh RootFeedLoader to fall back on.
 */
package com.ixvevel.np.shared.rootfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.write;

import android.content.Context;
import android.os.Looper;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalFeedServer;

/**
 * The root feed as the app loads it through MasterFeedManager from R.string.rootFeedUrl: it is
 * fetched, kept on disk for the next start, and a refresh that brings a bad body keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class RootFeedTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A minimal feed: one section named "Cached Top" and a urls block pointing at the local
        // server.
        write(new File(folder.getRoot(), "root.json"), "{\"section_all\":{\"items\":[{\"name\":\"Cached Top\",\"uid\":\"top\",\"tn\":\"news\"}]},"
                + "\"urls\":{\"t\":\"http://127.0.0.1:8089/\"}}");
        server = new LocalFeedServer(folder.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void rootFeedIsFetchedKeptOnDiskAndABadRefreshKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MasterFeedManager manager = MasterFeedManager.getMasterManager(context);
        assertEquals("Cached Top", firstSection(load(manager, false)));

        // Truncated JSON, so any later fetch fails to parse.
        write(new File(folder.getRoot(), "root.json"), "{\"section_all\": [1, 2");
        // A forced reload still reports the old section as an AppConfig, so the parse failure does
        // not reach the listener as an error.
        assertEquals("Cached Top", firstSection(load(manager, true)));
        // Gives any background refresh 1.5 s to finish, so the next check sees the state after it.
        idle(1500);
        assertEquals("Cached Top", firstSection(MasterFeedManager.getMasterFeed(context)));

        // The next start (a new loader, server now bad) reads the feed back from disk.
        AtomicReference<Object> fromDisk = new AtomicReference<>();
        // A new loader starts with nothing in memory and the server's body is bad, so the section
        // can only come from what the first load wrote to disk.
        new RootFeedLoader(context).addListener(listener(fromDisk), false);
        waitFor(fromDisk);
        assertTrue("not loaded from disk: " + fromDisk.get(), fromDisk.get() instanceof AppConfig);
        assertEquals("Cached Top", firstSection((AppConfig) fromDisk.get()));
    }

    private static AppConfig load(MasterFeedManager manager, boolean force) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        manager.loadFeedWithFlag(listener(result), force);
        waitFor(result);
        // A VolleyError arriving makes the assertion fail with the error's text.
        assertTrue("root feed failed: " + result.get(), result.get() instanceof AppConfig);
        return (AppConfig) result.get();
    }

    private static String firstSection(AppConfig config) {
        // Throws if the feed has no sections.
        return config.getSectionAll().getItems().get(0).getName();
    }

    private static AdConfigListener listener(AtomicReference<Object> result) {
        return new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig response) {
                result.set(response);
            }

            @Override
            public void onRootFeedError(VolleyError error) {
                result.set(error);
            }
        };
    }

    private static void waitFor(AtomicReference<Object> result) throws InterruptedException {
        // Ten seconds of wall-clock time at most, in slices of about 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) idle(20);
        assertNotNull("no root feed callback", result.get());
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the main looper at least once even for a zero wait, sleeping 10 ms
        // between passes so background threads can post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
