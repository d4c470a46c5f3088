package com.ixvevel.np.shared.liveblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
        new File(feeds, "gdpr").mkdirs();
        new File(feeds, "lb").mkdirs();
        Files.copy(new File("stubs/feeds/gdpr/continent.json").toPath(), new File(feeds, "gdpr/continent.json").toPath());
        String root = new String(Files.readAllBytes(new File("stubs/feeds/root.json").toPath()), StandardCharsets.UTF_8);
        write("root.json", root.replace("\"urls\": {", "\"urls\": {\"live_blog_url\": \"http://127.0.0.1:8089/lb/msidNumber.json\","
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
        write("lb/5001.json", "{\"lbcontainer\": {\"lbcount\": \"1\"}, \"lbcontent\": [{\"title\": \"First update\"}]}");
        write("lb/5001-count.json", "{\"count\": \"1\"}");
        Bundle args = new Bundle();
        args.putString("detailID", "5001");
        args.putString("sectionName", "Live");
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), args, "liveblog", -1)).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(idleUntil(screen, () -> hasText(screen, "First update")));
        TextView count = activity.findViewById(R.id.txt_update_count);
        assertNotEquals(View.VISIBLE, count.getVisibility());

        write("lb/5001.json", "{\"lbcontainer\": {\"lbcount\": \"2\"}, \"lbcontent\": [{\"title\": \"Second update\"}, {\"title\": \"First update\"}]}");
        write("lb/5001-count.json", "{\"count\": \"2\"}");
        assertTrue(idleUntil(screen, () -> count.getVisibility() == View.VISIBLE));
        assertEquals("1 New Update", count.getText().toString());

        count.performClick();
        assertTrue(idleUntil(screen, () -> hasText(screen, "Second update")));
        assertNotEquals(View.VISIBLE, count.getVisibility());
    }

    /** Runs the app, laying the screen out as a phone would, until the condition holds. */
    private static boolean idleUntil(View screen, BooleanSupplier done) throws Exception {
        return AppTests.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            return done.getAsBoolean();
        }, 60);
    }

    private static boolean hasText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void write(String path, String json) throws Exception {
        Files.write(new File(feeds, path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
