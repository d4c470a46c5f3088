/*
 * Opens GIF items of a section feed in the detail pager and checks that each plays on the player
 * SDK's fragment for its kind. Class setup serves the sample feeds plus stream feeds for a GIF and
 * a meme. It renames the second GIF item's id so the meme stream has an id of its own, then starts
 * the server last. openAndPlay parses the section feed straight from the server, wraps one item in
 * a DetailSection and starts the activity under the pager's screen key. It then searches nested
 * fragments for the GIF detail page and taps its play indicator. fullScreenAndBack toggles full
 * screen twice through the player SDK and waits for the landscape fragment to come and go.
 */
package com.ixvevel.np.shared.media.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.util.JsonReader;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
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
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import localserver.LocalFeedServer;

/** A GIF item of a section feed, opened in the detail pager, shows its GIF detail page and plays there. */
@RunWith(RobolectricTestRunner.class)
public class GifDetailTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    private static LocalFeedServer server;

    /** The sample feeds, with the player SDK's stream feed of the first GIF at the SDK's base URL. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // Stream feed for id gif3001 under f3/00, with a single gif flavor that points at 3001.mp4
        // on the same local server.
        AppTests.writeStreamFeed(feeds, "f3/00", "gif3001",
                "\"name\": \"A sample GIF\", \"at\": \"gif\", \"flavors\": [{\"type\": \"gif\", \"url\": \"http://127.0.0.1:8089/gif/3001.mp4\"}]");
        // The second GIF item is a meme: a still image that the player SDK shows on its meme player. It takes an id of
        // its own, since the SDK keeps each stream it loaded by id for the process (GvmTest's gif3002 has none).
        AppTests.edit(new File(feeds, "section/gvm.json"), "gif3002", "gif3003");
        AppTests.writeStreamFeed(feeds, "f3/00", "gif3003",
                "\"name\": \"A sample meme\", \"at\": \"meme\", \"flavors\": [{\"type\": \"meme\", \"url\": \"http://127.0.0.1:8089/gif/3003.png\"}]");
        new File(feeds, "gif").mkdirs();
        // The launcher icon supplies real PNG bytes for the meme's image URL.
        Files.copy(new File("src/main/res/mipmap/ic_launcher.png").toPath(), new File(feeds, "gif/3003.png").toPath());
        // Started only after every file is written, so no request can find a feed missing.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aGifItemOfTheFeedOpensInTheDetailPagerAndPlays() throws Exception {
        // Item 0 of section/gvm.json is the GIF whose stream is gif3001, so it must play on the
        // GIF player fragment.
        openAndPlay(0, in.slike.player.v3.tp.GifyPlayerFragment.class);
    }

    /** The player's full-screen call (what its control's button calls) moves the GIF, and a meme, to the landscape screen, and a second call brings it back. */
    @Test
    public void theGifAndTheMemeGoFullScreenAndBack() throws Exception {
        // Both items play in one test method, so the meme's activity opens after the GIF's
        // activity has already gone full screen and back.
        fullScreenAndBack(openAndPlay(0, in.slike.player.v3.tp.GifyPlayerFragment.class));
        fullScreenAndBack(openAndPlay(1, in.slike.player.v3.tp.MemePlayerFragment.class));
    }

    private static void fullScreenAndBack(FragmentContentActivity activity) throws InterruptedException {
        // Each call toggles full screen: the first must add the fragment tagged
        // "SlikeLandscapeFragment" to this activity and the second must remove it, and each state
        // is waited for with a limit of 20.
        in.slike.player.v3.SlikePlayer2.get().showFullscreen();
        assertTrue("the landscape screen opens", AppTests.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment") != null, 20));
        in.slike.player.v3.SlikePlayer2.get().showFullscreen();
        assertTrue("the landscape screen closes", AppTests.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment") == null, 20));
    }

    /** Opens the given GIF item of the feed in the detail pager and plays it there on the given player. */
    private static FragmentContentActivity openAndPlay(int item, Class<? extends Fragment> player) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The player SDK schedules its workers on WorkManager, which is not started under
        // Robolectric, so each open starts it by hand.
        AppTests.startWorkManager();
        FeedResponse feed = new FeedResponse();
        // The root config's urls are set as the data source before the section feed is read; the
        // items are parsed from the real server responses, not from files.
        feed.setDataSource(new AppConfig().readFrom(reader("http://127.0.0.1:8089/root.json")).getUrls());
        feed.readFrom(reader("http://127.0.0.1:8089/section/gvm.json"));
        FeedItem gif = feed.getFeedItems().get(item);
        // Fails early if the index does not land on an item of the type this test expects.
        assertEquals("the feed's GIF item type", 22, gif.getType());

        // As the notification centre and deep links open the detail pager: one section of items, handed over by key.
        SectionItem section = new SectionItem();
        section.setName("GIFs");
        section.setUid("Home-01");
        DetailSection detail = new DetailSection(section);
        // The raw List cast lets a list of FeedItem lists pass the setter's generic check; the
        // detail section holds one list with one item.
        detail.setItemLists((List) Collections.singletonList(Collections.singletonList(gif)));
        // The screen key "news_detail_content" chooses the detail pager, and the section list
        // travels through FloatingArgs.store rather than inside the Bundle.
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class, FragmentContentActivity.createIntent(app,
                new Bundle(), "news_detail_content", FloatingArgs.store(Collections.singletonList(detail)))).setup().get();

        Fragment[] page = new Fragment[1];
        // Each check searches the nested fragment managers again, because the pager hosts the page
        // as a child; the page counts only once its view and play indicator both exist.
        assertTrue("the GIF detail page shows", AppTests.idleUntil(() -> (page[0] = find(activity.getSupportFragmentManager().getFragments())) != null
                && page[0].getView() != null && page[0].getView().findViewById(R.id.videoIconIndicator) != null, 40));
        // The GIF's mp4 is registered just before the tap, so Robolectric's media player knows the
        // source when the player prepares it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://127.0.0.1:8089/gif/3001.mp4"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        page[0].getView().findViewById(R.id.videoIconIndicator).performClick();
        assertTrue("the GIF plays on its page", AppTests.idleUntil(() -> page[0].getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> player.isInstance(f) && f.getView() != null), 40));
        return activity;
    }

    /**
     * Depth-first: a fragment is returned as soon as it matches, and otherwise its children are
     * searched, but only for fragments that are added, since only those are searched through their
     * child manager.
     */
    private static GifDetailFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof GifDetailFragment) return (GifDetailFragment) f;
            GifDetailFragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Reads the local server's response as UTF-8 JSON for the model classes' readFrom parsers.
     */
    private static JsonReader reader(String url) throws Exception {
        return new JsonReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8));
    }
}
