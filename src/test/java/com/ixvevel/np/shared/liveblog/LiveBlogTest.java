/*
 * Serves an edited root feed that points the live blog and its update count at local files, then
 * opens the live blog screen for item 5001. While the screen is open, the test rewrites those
 * files so that only the screen's periodic poll can see the change. It then checks that the
 * new-update label appears with the right count and that tapping it reloads the list and hides the
 * label. Every wait goes through AppTests.idleUntilLaidOut, which lays out the decor view between
 * checks.
 */
package com.ixvevel.np.shared.liveblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.shownText;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.read;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalFeedServer;

/** The live blog screen, opened under its screen key: its updates, and the new-update count that its poll finds, which reloads them when tapped. */
@RunWith(RobolectricTestRunner.class)
public class LiveBlogTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;

    /** The application asks for the region as it is created, so the server is up before. */
    @BeforeClass
    public static void serveFeeds() throws Exception {
        feeds = temp.newFolder("feeds");
        // Only the region feed and the edited root feed are served, not the full sample set.
        new File(feeds, "gdpr").mkdirs();
        Files.copy(new File("stubs/feeds/gdpr/continent.json").toPath(), new File(feeds, "gdpr/continent.json").toPath());
        String root = read(new File("stubs/feeds/root.json"));
        // Plain text replacements insert two URLs at the opening of the root feed's urls object
        // and a refresh rate of 1 into its empty pub_specific object; if the stub's spacing
        // differs, replace matches nothing and the feed stays unedited. With detailID 5001, the
        // screen's requests resolve to lb/5001.json and lb/5001-count.json, the files the test
        // writes.
        write(new File(feeds, "root.json"), root.replace("\"urls\": {", "\"urls\": {\"live_blog_url\": \"http://127.0.0.1:8089/lb/msidNumber.json\","
                + " \"breaking_news_count\": \"http://127.0.0.1:8089/lb/<msid>-count.json\",")
                .replace("\"pub_specific\": {}", "\"pub_specific\": {\"lbRefreshRate\": \"1\"}"));
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void liveBlogListsItsUpdatesAndTheNewUpdateCountReloadsThem() throws Exception {
        // Both files are written before the screen opens; lbcount 1 and count 1 agree, so the
        // new-update label is expected to stay hidden.
        write(new File(feeds, "lb/5001.json"), "{\"lbcontainer\": {\"lbcount\": \"1\"}, \"lbcontent\": [{\"title\": \"First update\"}]}");
        write(new File(feeds, "lb/5001-count.json"), "{\"count\": \"1\"}");
        Bundle args = new Bundle();
        args.putString("detailID", "5001");
        args.putString("sectionName", "Live");
        FragmentContentActivity activity = AppTests.openScreen(args, "liveblog", -1);
        View screen = activity.getWindow().getDecorView();
        assertTrue(AppTests.idleUntilLaidOut(screen, () -> shownText(screen, "First update") != null));
        TextView count = activity.findViewById(R.id.txt_update_count);
        // assertNotEquals accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, count.getVisibility());

        // Both files change after the first load, so only the poll can find the change: a count of
        // 2 against the 1 update shown gives the label "1 New Update".
        write(new File(feeds, "lb/5001.json"), "{\"lbcontainer\": {\"lbcount\": \"2\"}, \"lbcontent\": [{\"title\": \"Second update\"}, {\"title\": \"First update\"}]}");
        write(new File(feeds, "lb/5001-count.json"), "{\"count\": \"2\"}");
        assertTrue(AppTests.idleUntilLaidOut(screen, () -> count.getVisibility() == View.VISIBLE));
        assertEquals("1 New Update", count.getText().toString());

        // The tap must both reload the list, which brings in "Second update", and hide the label
        // again.
        count.performClick();
        assertTrue(AppTests.idleUntilLaidOut(screen, () -> shownText(screen, "Second update") != null));
        assertNotEquals(View.VISIBLE, count.getVisibility());
    }
}
