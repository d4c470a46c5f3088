/*
 * Checks that a section list loads its second page as it reaches its end, and that a failed second
 * page leaves a retry row that loads it. An in-process HttpServer on a free loopback port serves
 * two one-story pages and can fail page 2 once on request. The root and region feeds are copied
 * with the top section's URL pointed at that server, and LocalFeedServer serves them on port 8089.
 * The test thread and the server's handler thread share the query log and the failure flag. The
 * helpers read the view tree with no visibility check for texts and with a visible-only check for
 * the retry button.
 */
package com.ixvevel.np.shared.newslist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.layOut;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalFeedServer;

/**
 * A section list from the root feed loads its first page, and as the list shows its end the next
 * page (curpg=2) is requested and its stories are added below; a next page that fails leaves a
 * retry row in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionPagingTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static LocalFeedServer server;
    private static HttpServer pages;
    /**
     * Written from the handler thread and read in the test's failure message, hence the
     * synchronized list; it records every query the paging server receives.
     */
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile because the test thread sets it and the handler thread reads and clears it.
     */
    private static volatile boolean failNextPage;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 takes any free loopback port, which is read back later with getAddress; a backlog
        // of 0 uses the system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/paged.json", exchange -> {
            // String.valueOf turns a missing query into the text "null", which lacks curpg=2, so
            // such a request gets page 1.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            queries.add(query);
            // Any query containing curpg=2 gets page 2, for example curpg=20 too; every other
            // query gets page 1.
            String page = query.contains("curpg=2") ? "2" : "1";
            // The failure happens once: the flag is cleared before the 500 response is sent, so
            // the retry that follows gets page 2.
            if (page.equals("2") && failNextPage) {
                failNextPage = false;
                // A length of -1 tells HttpServer that the response has no body.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
                exchange.close();
                return;
            }
            // cp carries the page number and tp is "2" on both pages; each page holds one item
            // with id page+"1", so "11" and "21", and headline "Page N story", the text the tests
            // look for.
            byte[] body = ("{\"pg\":{\"cp\":\"" + page + "\",\"pp\":\"10\",\"tp\":\"2\"},\"items\":["
                    + "{\"id\":\"" + page + "1\",\"tn\":\"news\",\"hl\":\"Page " + page + " story\",\"sd\":\"x\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        File feeds = new File("stubs/feeds");
        for (String path : new String[] {"root.json", "gdpr/continent.json"}) {
            File to = new File(folder.getRoot(), path);
            // Only the top section's URL is rewritten, to the paging server's real port; the rest
            // of each file is copied unchanged.
            String text = AppTests.read(new File(feeds, path))
                    .replace("http://127.0.0.1:8089/section/top.json",
                            "http://127.0.0.1:" + pages.getAddress().getPort() + "/paged.json");
            AppTests.write(to, text);
        }
        server = new LocalFeedServer(folder.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        // stop(0) closes the paging server without waiting for open exchanges.
        pages.stop(0);
    }

    @Test
    public void sectionListLoadsItsNextPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits up to 15 s of wall time, giving the looper 100 ms per round and laying out so the
        // list binds rows and can reach its end; the assertions run after the loop either way,
        // with the query log in the message.
        long end = System.currentTimeMillis() + 15000;
        while (!texts(root).contains("Page 2 story") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            layOut(root);
            Thread.sleep(20);
        }
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Page 1 story"));
        assertTrue(queries + " " + shown, shown.contains("Page 2 story"));
    }

    @Test
    public void aNextPageThatFailsShowsARetryRowThatLoadsIt() throws Exception {
        // Set before the activity starts so the first page-2 request fails; the handler clears it,
        // so it does not carry over into later requests.
        failNextPage = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppTests.idleUntilLaidOut(root, () -> shownRetry(root) != null, 80));
        assertFalse(texts(root).contains("Page 2 story"));

        shownRetry(root).performClick();
        assertTrue(AppTests.idleUntilLaidOut(root, () -> texts(root).contains("Page 2 story"), 80));
        // Once page 2 arrives, no retry row is left showing.
        assertNull(shownRetry(root));
    }

    /** The retry button of a row in a list (the screen's own error view has one too). */
    private static View shownRetry(View view) {
        return shownRetry(view, false);
    }

    /**
     * Descends only through visible views; inList becomes true once a RecyclerView has been
     * passed, so a retryButton counts only inside a list and never in the screen's own error view.
     */
    private static View shownRetry(View view, boolean inList) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (inList && view.getId() == R.id.retryButton) return view;
        // The instanceof test in the loop condition ends the search at once for a view that is not
        // a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownRetry(((ViewGroup) view).getChildAt(i), inList || view instanceof RecyclerView);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects every TextView's text depth-first with no visibility check, so text in hidden views
     * also counts.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
