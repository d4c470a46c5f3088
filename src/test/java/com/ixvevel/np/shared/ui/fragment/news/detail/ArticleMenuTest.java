/*
 * Robolectric tests of the article detail screen, fed by a local server on port 8089 that serves
 * sample feeds plus items written into a class-wide temporary folder. Each test opens an item from
 * the top list by its headline through ArticleJobsTest's helpers and waits for the pager's page to
 * show the expected content. It then drives that page through the overflow popup, the shadow
 * WebView's client and script bridge, or the shadow speech engine. The read-aloud test needs a set
 * order: the engine instance exists, its init is reported, the manager becomes ready, and the
 * service's start commands are then handed over by hand.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.openArticle;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.page;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.StoryTextToSpeechService;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager;
import com.ixvevel.np.shared.web.WebFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Locale;

import localserver.LocalFeedServer;

/** The overflow menu of a movie review page (the detail screen's menu icon shows for movie reviews), and the web story and deals pages. */
@RunWith(RobolectricTestRunner.class)
public class ArticleMenuTest {

    /**
     * As a class rule the folder is made before startServer and removed after stopServer, so every
     * test reads the same feed files.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Static so that the class-level stop can reach the server that the class-level start made.
     */
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = TMP.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The top list holds the three items the tests open by headline: 1004 is a movie review,
        // 1005 is a web story with its page address in "wu", and 1006 is a deals item.
        AppTests.write(new File(feeds, "section/top.json"), ("{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": ["
                + "{\"id\": \"1004\", \"tn\": \"movie reviews\", \"hl\": \"Sample movie review\", \"dl\": \"14 Dec 2026 08:00:00\", \"sd\": \"local\"},"
                + "{\"id\": \"1005\", \"tn\": \"html\", \"hl\": \"Sample web story\", \"wu\": \"http://127.0.0.1:8089/web/1005.html\", \"sd\": \"local\"},"
                + "{\"id\": \"1006\", \"tn\": \"bestseller\", \"hl\": \"Sample deals\", \"sd\": \"local\"}]}"));
        // The review's story paragraph is the text each review test waits for, and the text that
        // chooseBookmark expects in the stored bookmark.
        AppTests.write(new File(feeds, "article/1004.json"), ("{\"it\": {\"id\": \"1004\", \"hl\": \"Sample movie review\","
                + " \"dl\": \"14 Dec 2026 08:00:00\", \"cr\": \"3.5\", \"Story\": \"<p>A review served by the test.</p>\"}}"));
        // A deals item's page loads the root feed's FEED_COMMENT_LIST for its id.
        File root = new File(feeds, "root.json");
        // Inserts the key just before the existing "shorten_url" key, so root.json must contain
        // that text; with <msid> taken as the item id, item 1006 resolves to deals/1006.json,
        // written below.
        AppTests.edit(root, "\"shorten_url\"",
                "\"FEED_COMMENT_LIST\": \"http://127.0.0.1:8089/deals/<msid>.json\", \"shorten_url\"");
        new File(feeds, "deals").mkdir();
        AppTests.write(new File(feeds, "deals/1006.json"), ("{\"title\": \"Deals of the day\", \"logoTitle\": \"Shops\","
                + " \"disclaimer1\": \"Prices change often.\"}"));
        // Every feed is written before the server starts, and the port matches the addresses
        // written into the feeds.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void menuBookmarksTheReviewAndRemovesIt() throws Exception {
        FragmentContentActivity detail = openArticle("Sample movie review");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // The menu is only used once the review's paragraph shows, meaning the article feed has
        // loaded into the current page.
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "A review served by the test.") != null, 80));

        // The first tap adds one bookmark row for 1004 and the second removes it, so the count
        // goes from 1 to 0.
        assertEquals(1, chooseBookmark(detail));
        assertEquals(0, chooseBookmark(detail));
    }

    @Test
    public void menuReadsTheReviewAloudAndStops() throws Exception {
        // English is registered as available before the engine is built, so the manager's language
        // check can succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        FragmentContentActivity detail = openArticle("Sample movie review");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "A review served by the test.") != null, 80));
        // The speech engine of the device: Robolectric's tells the app nothing until told to. The app makes its
        // engine on a worker thread, and checks its voices there once the engine is ready.
        assertTrue(AppTests.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 40));
        // Called only after the wait above, because it answers the latest engine instance and
        // would have none before.
        engineReady();
        assertTrue(AppTests.idleUntil(() -> TtsManager.getInstance(detail).isLocaleReady() && TtsManager.getInstance(detail).isStarted(), 40));
        // Passing null means no service exists yet; the returned controller is passed back in
        // later so the same service instance gets each command.
        ServiceController<StoryTextToSpeechService> service = runStartedServices(null);

        // The first tap on the read-aloud row starts reading; the start intent it sends is handed
        // to the service on the next line.
        chooseRow(detail, R.id.ttsView);
        service = runStartedServices(service);
        // The engine speaks at once and reports each part done on the main thread: wait without running it, to stop while it speaks.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Polls up to 400 times at 50 ms, about 20 seconds, with sleeps rather than idling, so the
        // engine's done reports stay queued and speech is still running when the stop comes.
        for (int i = 0; i < 400 && !shadowOf(speech).getSpokenTextList().contains("A review served by the test."); i++) Thread.sleep(50);
        assertTrue(shadowOf(speech).getSpokenTextList().contains("A review served by the test."));
        assertFalse(TtsManager.getInstance(detail).hasNoItem());

        // A second tap on the same row stops reading.
        chooseRow(detail, R.id.ttsView);
        runStartedServices(service);
        // Both the engine and the manager must be cleared: the shadow engine stopped and the
        // manager left with no item.
        assertTrue(shadowOf(speech).isStopped());
        assertTrue(TtsManager.getInstance(detail).hasNoItem());
    }

    @Test
    public void webStoryLoadsItsPageAndHandsLinksAndScriptToTheApp() throws Exception {
        FragmentContentActivity detail = openArticle("Sample web story");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // The page, its web view and a loaded address may appear at different times, so all three
        // are checked inside the wait.
        assertTrue(AppTests.idleUntil(() -> page(pager) != null && page(pager).findViewById(R.id.webview) != null
                && shadowOf((WebView) page(pager).findViewById(R.id.webview)).getLastLoadedUrl() != null, 80));
        WebView web = page(pager).findViewById(R.id.webview);
        // The loaded address is the story's "wu" value from the top list.
        assertEquals("http://127.0.0.1:8089/web/1005.html", shadowOf(web).getLastLoadedUrl());

        // What the page's links and script would call on a device.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+10001"));
        // getNextStartedActivity removes the intent it returns, so the mail link's check below
        // sees only the next started activity.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+10001", dial.getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:desk@example.com?subject=Hello"));
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"desk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Horizontal scrolling stays off until the page's script asks for it through the "Android"
        // bridge.
        assertFalse(web.canScrollHorizontally(1));
        ((WebFragment.JsBridge) shadowOf(web).getJavascriptInterface("Android")).handleAndroidScroll(true);
        assertTrue(web.canScrollHorizontally(1));
        // The page's share link hands its title, decoded once, to the share sheet.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shareinapp://title=50%25%20off-$url=http%3A%2F%2F127.0.0.1%3A8089%2Fweb%2F1005.html"));
        // The share sheet starts only after queued work runs, so the test waits for it instead of
        // reading it at once.
        assertTrue(AppTests.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 40));
        // The started intent is a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Decoding "50%25%20off" once turns %25 into % and %20 into a space, giving "50% off"; the
        // subject is also the failure message.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).contains("50% off"));
    }

    @Test
    public void dealsItemShowsItsDealsPage() throws Exception {
        FragmentContentActivity detail = openArticle("Sample deals");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // Both texts come from deals/1006.json: its "title" and its "disclaimer1".
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "Deals of the day") != null && text(page(pager), "Prices change often.") != null, 80));
    }

    private static void engineReady() {
        // Robolectric's engine does not report init by itself, so this delivers SUCCESS to the
        // listener of the latest instance.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Hands the services that the app started to the read-aloud service, as the system does. */
    private static ServiceController<StoryTextToSpeechService> runStartedServices(ServiceController<StoryTextToSpeechService> service) throws Exception {
        Intent intent;
        // Drains every service start the app has queued, so each call handles all commands sent
        // since the last one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Starts meant for other services are dropped here.
            if (!StoryTextToSpeechService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) {
                // The service is built and created on the first matching intent, and engineReady
                // then answers the latest speech engine instance.
                service = Robolectric.buildService(StoryTextToSpeechService.class, intent).create();
                engineReady();
            }
            // called without the controller's idling, so that the speech's reports stay queued on the main thread
            service.get().onStartCommand(intent, 0, 1);
        }
        return service;
    }

    private static void chooseRow(FragmentContentActivity detail, int row) throws Exception {
        // The tap opens the popup, which is then read back as the application's latest popup
        // window.
        detail.findViewById(R.id.overFlowHorizontalMenu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = menu.getContentView().findViewById(row);
        // The chosen row must be visible for this item before it is tapped.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        // Lets the work queued by the tap run, so its effects can be checked once this returns.
        AppTests.idle(4);
    }

    /** Opens the menu, taps its bookmark row and returns how many bookmarks the article then has. */
    private static int chooseBookmark(FragmentContentActivity detail) throws Exception {
        chooseRow(detail, R.id.bookmarkView);
        // Counts the review's rows of bookmark type 7 by its id, and try-with-resources closes the
        // cursor on every return.
        try (Cursor c = BookmarkDatabase.getInstance(detail).getReadableDatabase()
                .rawQuery("SELECT bookmark_item FROM bookmark_table WHERE bookmark_uid_2 = ? AND bookmark_type = 7", new String[]{"1004"})) {
            // The stored item is checked only when a row exists; after removal the count alone is
            // returned.
            if (c.moveToFirst()) assertTrue(c.getString(0).contains("A review served by the test."));
            return c.getCount();
        }
    }
}
