/*
 * Writes JSON feeds into a temporary folder, serves them from LocalFeedServer and reads each one
 * over real HTTP through reader(). reader() checks for a 200 answer and wraps the body in a UTF-8
 * JsonReader. The root feed is read first because its urls are handed to the section feed and the
 * article response before they parse, and the item links are built from them. Each test gets its
 * own folder and server, started in startServer and stopped in stopServer. Feeds with nothing to
 * show are expected to throw EmptyDataSetException.
 */
package com.ixvevel.np.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ixvevel.np.shared.AppTests.write;

import android.util.JsonReader;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.article2.ArticleItem;
import com.ixvevel.np.data.model.article2.NewsDetailResponse;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.section.SectionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalFeedServer;

/**
 * The feeds the app loads (root feed, a section list, an article) served by the local stand-in
 * server and read into the app's models.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedModelsTest {

    /**
     * TemporaryFolder gives each test a new empty root and deletes it afterwards, so files written
     * by one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFeedServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port. The base URL is only known after start, and
        // the feeds embed it, so they must be written after this line.
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        base = server.getBaseUrl();
        // Two sections, the second with tn "unknown" and no URL; urls gives the host "t" (with a
        // trailing slash) and the article template with its <msid> placeholder.
        write(new File(folder.getRoot(), "root.json"), "{\"section_all\":{\"items\":["
                + "{\"name\":\"Top\",\"uid\":\"top\",\"tn\":\"news\",\"defaulturl\":\"" + base + "/section/top.json\"},"
                + "{\"name\":\"Hidden\",\"uid\":\"none\",\"tn\":\"unknown\"}]},"
                + "\"urls\":{\"t\":\"" + base + "/\",\"FEED_NEWS_ITEM\":\"article/<msid>.json?f=1\"}}");
        // Item 12 has a tn the models are not expected to know, so only items 11 and 13 should
        // remain.
        write(new File(folder.getRoot(), "section/top.json"), "{\"pg\":{\"cp\":\"1\",\"tp\":\"3\"},\"items\":["
                + "{\"id\":\"11\",\"tn\":\"news\",\"hl\":\"First\",\"sd\":\"x\"},"
                + "{\"id\":\"12\",\"tn\":\"nothing-known\",\"hl\":\"Dropped\"},"
                + "{\"id\":\"13\",\"tn\":\"news\",\"hl\":\"Second\"}]}");
        write(new File(folder.getRoot(), "article/11.json"), "{\"it\":{\"id\":\"11\",\"hl\":\"First\","
                + "\"Story\":\"<p>One paragraph.</p><p>Another paragraph.</p>\"}}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rootFeedSectionFeedAndArticleLoadIntoTheModels() throws Exception {
        AppConfig config = new AppConfig().readFrom(reader(base + "/root.json"));
        List<SectionItem> sections = config.getSectionAll().getItems();
        // Only Top survives; the section with tn "unknown" is left out of the parsed list.
        assertEquals(1, sections.size());
        SectionItem top = sections.get(0);
        assertEquals("Top", top.getName());

        FeedResponse feed = new FeedResponse();
        // The root urls are set before readFrom, since the item links checked below are built from
        // them while the feed parses.
        feed.setDataSource(config.getUrls());
        feed.readFrom(reader(top.getDefaultUrl()));
        List<FeedItem> items = feed.getFeedItems();
        // Two of the three items remain, because item 12 with its unknown tn is dropped.
        assertEquals(2, items.size());
        assertEquals("First", items.get(0).getTitle().toString());
        assertEquals("Second", items.get(1).getTitle().toString());
        // The expected index is 3, the feed's pg.tp, not its cp of 1.
        assertEquals(3, feed.getPageIndex());
        // The story link is built from the root feed's template and host.
        String link = items.get(0).getLink();
        // Trace: host base + "/" and template "article/<msid>.json?f=1" with msid 11 give base +
        // "/article/11.json?f=1". startsWith still allows anything appended after that.
        assertTrue(link, link.startsWith(base + "/article/11.json?f=1"));

        NewsDetailResponse detail = new NewsDetailResponse();
        detail.setConfig(config.getUrls());
        // The built link is fetched as it is, so a wrong host or path fails in reader's 200 check
        // before any parsing.
        detail.readFrom(reader(link));
        ArticleItem article = detail.getItem();
        assertEquals("First", article.getTitle().toString());
        List<String> texts = new ArrayList<>();
        // Only text blocks are collected. The story may come out as one block or several, so the
        // checks accept any count of at least one and search the joined text.
        for (BaseItem block : article.getSections()) {
            if (block instanceof SectionTextItem) {
                texts.add(((SectionTextItem) block).getHtml());
            }
        }
        assertTrue(texts.toString(), texts.size() >= 1);
        assertTrue(texts.toString(), String.join(" ", texts).contains("One paragraph."));
        assertTrue(texts.toString(), String.join(" ", texts).contains("Another paragraph."));
    }

    @Test
    public void rootFeedWithANullTranslationStillLoads() throws Exception {
        // language_polls is an explicit JSON null and the feed has no urls object; parsing must
        // carry on past both.
        write(new File(folder.getRoot(), "root2.json"), "{\"translation\":{\"language_polls\":null,"
                + "\"language_polls_vote\":\"Vote\"},\"section_all\":{\"items\":["
                + "{\"name\":\"Top\",\"uid\":\"top\",\"tn\":\"news\"}]}}");
        AppConfig config = new AppConfig().readFrom(reader(base + "/root2.json"));
        assertEquals("Vote", config.getTranslation().getLanguagePollsVote());
        assertEquals(1, config.getSectionAll().getItems().size());
    }

    @Test
    public void feedsWithNothingToShowAreErrors() throws Exception {
        // One section feed with an empty item list, and one article feed without its "it" object.
        write(new File(folder.getRoot(), "section/empty.json"), "{\"items\":[]}");
        write(new File(folder.getRoot(), "article/none.json"), "{\"other\":1}");
        // fail() runs only if readFrom returns normally. Catching EmptyDataSetException is the
        // pass, and any other exception propagates and fails the test.
        try {
            new FeedResponse().readFrom(reader(base + "/section/empty.json"));
            fail("an empty section feed was accepted");
        } catch (EmptyDataSetException expected) {
        }
        try {
            new NewsDetailResponse().readFrom(reader(base + "/article/none.json"));
            fail("an article feed without its item was accepted");
        } catch (EmptyDataSetException expected) {
        }
    }

    private static JsonReader reader(String url) throws Exception {
        // getResponseCode sends the request. The URL is the assertion message, so a non-200 answer
        // names the feed before its body is touched.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, HttpURLConnection.HTTP_OK, c.getResponseCode());
        InputStream in = c.getInputStream();
        assertNotNull(in);
        return new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
