/*
 * Serves stub feeds from a temporary folder on port 8089 and checks the search flow end to end.
 * root.json is rewritten so that the search and trending URLs point at that server. The test
 * writes the search responses and opens MainActivity. It clicks the search icon and builds the
 * search screen from the recorded intent, then types a query and checks the rendered text. Last,
 * it clicks the topic and builds the detail screen. idle advances the looper clock and also sleeps
 * in real time, because the server answers on other threads.
 */
package com.ixvevel.np.shared.sections.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.shownText;
import static com.ixvevel.np.shared.AppTests.layOut;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.read;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import localserver.LocalFeedServer;

/** Search from the home's search icon: results of the query with their topic card, and the topic's detail, on feeds this test serves. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;

    /** The application asks for the region as it is created, so the server is up before. */
    @BeforeClass
    public static void serveFeeds() throws Exception {
        feeds = temp.newFolder("feeds");
        // Only the region and top-section stubs are copied; the search folder starts empty so the
        // test can write its own responses.
        new File(feeds, "gdpr").mkdirs();
        Files.copy(new File("stubs/feeds/gdpr/continent.json").toPath(), new File(feeds, "gdpr/continent.json").toPath());
        new File(feeds, "search").mkdirs();
        new File(feeds, "section").mkdirs();
        Files.copy(new File("stubs/feeds/section/top.json").toPath(), new File(feeds, "section/top.json").toPath());
        String root = read(new File("stubs/feeds/root.json"));
        // Inserts two entries at the start of the urls object by replacing its opening text. If
        // root.json lacks that exact text, replace changes nothing and the search endpoints are
        // never added. For the query "monsoon" the test writes search/monsoon.json to match the
        // template.
        write(new File(feeds, "root.json"), root.replace("\"urls\": {", "\"urls\": {\"search_api_url\": \"http://127.0.0.1:8089/search/{q}.json\","
                + " \"sc_trending_url\": \"http://127.0.0.1:8089/search/trending.json\","));
        // The port matches the 8089 in every URL written above.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void searchShowsTheQueryTopicAndResultsAndTheTopicOpensItsDetail() throws Exception {
        // The topic response has no items of its own. Its one tab points at news.json, and "Rain
        // lashes the coast" exists only there, so seeing that text shows the tab's URL was
        // fetched.
        write(new File(feeds, "search/monsoon.json"), "{\"topicsdata\": {\"imageid\": \"4000\", \"imgsize\": \"5000\"}, \"hl\": \"Monsoon topic\", \"Story\": \"The monsoon reached the coast.\", \"lu\": \"14 Dec 2026\","
                + " \"tabs\": [{\"name\": \"News\", \"uid\": \"srch-news\", \"tn\": \"news\", \"defaulturl\": \"http://127.0.0.1:8089/search/news.json\"}],"
                + " \"items\": []}");
        write(new File(feeds, "search/news.json"), "{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": [{\"id\": \"4001\", \"tn\": \"news\","
                + " \"hl\": \"Rain lashes the coast\", \"dl\": \"14 Dec 2026 10:00:00\", \"sd\": \"local\"}]}");
        // Written before the home opens, so trending is in place when the search screen loads.
        write(new File(feeds, "search/trending.json"), "{\"items\": [{\"id\": \"4101\", \"tn\": \"news\", \"hl\": \"Trending: election results\", \"sd\": \"local\"}]}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds is 16 rounds of idle: 4 s of looper time and about 800 ms of real sleep.
        idle(home, 4);
        home.findViewById(R.id.searchIcon).performClick();
        // Robolectric does not launch activities on startActivity, so the recorded intent is used
        // to build the search screen.
        FragmentContentActivity search = Robolectric.buildActivity(FragmentContentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle(search, 2);
        assertNotNull("trending searches show before a query", shownText(search.getWindow().getDecorView(), "Trending: election results"));
        EditText box = search.findViewById(R.id.search_view);
        box.setText("monsoon");
        // Calling onEditorAction with IME_ACTION_SEARCH stands for pressing the keyboard's search
        // key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(search, 4);
        View screen = search.getWindow().getDecorView();
        assertNotNull(shownText(screen, "Monsoon topic"));
        assertNotNull(shownText(screen, "Rain lashes the coast"));
        assertEquals("the topic's image, read before its other fields, shows", View.VISIBLE, search.findViewById(R.id.iv_topic).getVisibility());

        search.findViewById(R.id.topicView).performClick();
        // The topic click must start an activity whose fragmentName extra selects the story-detail
        // screen.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("search_story_detail", detail.getStringExtra("fragmentName"));
        FragmentContentActivity topic = Robolectric.buildActivity(FragmentContentActivity.class, detail).setup().get();
        idle(topic, 2);
        assertNotNull(shownText(topic.getWindow().getDecorView(), "The monsoon reached the coast."));
    }

    /**
     * Each of seconds × 4 rounds advances the main looper clock by 250 ms, running due tasks. It
     * then sleeps 50 ms of real time so server replies from other threads can post back, and lays
     * out the decor view so new views get sizes before shownText looks for them. With seconds = 2
     * there are 8 rounds.
     */
    private static void idle(android.app.Activity activity, int seconds) throws Exception {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            View root = activity.getWindow().getDecorView();
            layOut(root);
        }
    }
}
