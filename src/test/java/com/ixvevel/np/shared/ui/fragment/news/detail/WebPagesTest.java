package com.ixvevel.np.shared.ui.fragment.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import localserver.LocalFeedServer;

/** The web pages that the app's links open: the custom-tab page, the game page and the music page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = TMP.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The music page's address and languages come from the root feed.
        File root = new File(feeds, "root.json");
        AppTests.edit(root, "\"translation\": {",
                "\"translation\": { \"gaana\": {\"gaanaUrl\": \"http://127.0.0.1:8089/web/music.html\","
                        + " \"gaanaLangList\": [{\"nameEng\": \"Hindi\", \"default\": \"true\"}, {\"nameEng\": \"English\"}]},");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** With no browser that serves custom tabs (none here), the page opens in a plain view intent. */
    @Test
    public void customTabLinkOpensItsPage() throws Exception {
        FragmentContentActivity page = open("newsapp://open-$|$-type=cct-$|$-id=http://127.0.0.1:8089/web/tab.html", "fragment_custom_tab");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8089/web/tab.html", view.getDataString());
    }

    /** A link's page address, encoded once as the link's value, keeps its own encoded query. */
    @Test
    public void customTabLinkKeepsItsPagesEncodedQuery() throws Exception {
        FragmentContentActivity page = open("newsapp://open-$|$-type=cct-$|$-id=http%3A%2F%2F127.0.0.1%3A8089%2Fweb%2Ftab.html%3Fq%3Da%252Bb", "fragment_custom_tab");
        assertEquals("http://127.0.0.1:8089/web/tab.html?q=a%2Bb", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void gameLinkLoadsTheGameInTheAppsWebView() throws Exception {
        FragmentContentActivity page = open("newsapp://open-$|$-type=gp-$|$-id=http://127.0.0.1:8089/web/game.html", "fragment_game_web");
        assertTrue(AppTests.idleUntil(() -> String.valueOf(loaded(page)).startsWith("http://127.0.0.1:8089/web/game.html"), 40));
    }

    /** On resume the game page tracks its screen path followed by the link's game title. */
    @Test
    public void gamePageTracksItsScreenWithTheGameTitle() throws Exception {
        open("newsapp://open-$|$-type=gp-$|$-id=http://127.0.0.1:8089/web/game.html-$|$-notiftitle=Chess", "fragment_game_web");
        assertTrue(AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/ga/collect")
                && URLDecoder.decode(p.bodyText(), StandardCharsets.UTF_8).contains("cd=Home/play/Chess")), 40));
    }

    @Test
    public void musicLinkLoadsTheRootFeedsMusicPage() throws Exception {
        FragmentContentActivity page = open("newsapp://open-$|$-type=gaana", "fragment_gaana_web");
        assertTrue(AppTests.idleUntil(() -> "http://127.0.0.1:8089/web/music.html".equals(loaded(page)), 40));
        // A first visit picks the feed's language that matches the device's (English), not the default.
        assertEquals("English", shadowOf((WebView) page.findViewById(R.id.webview)).getLastAdditionalHttpHeaders().get("language"));
    }

    private static String loaded(FragmentContentActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The app's own links come to DeeplinkFragmentActivity, which starts the screen of the link's type. */
    private static FragmentContentActivity open(String link, String screen) throws Exception {
        DeeplinkFragmentActivity links = Robolectric.buildActivity(DeeplinkFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeeplinkFragmentActivity.class).putExtra("deepLink", link)).setup().get();
        assertTrue(AppTests.idleUntil(() -> shadowOf(links).peekNextStartedActivity() != null, 40));
        Intent next = shadowOf(links).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen, next.getStringExtra("fragmentName"));
        FragmentContentActivity page = Robolectric.buildActivity(FragmentContentActivity.class, next).setup().get();
        AppTests.idle(2);
        return page;
    }
}
