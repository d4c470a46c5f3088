package com.ixvevel.np.shared.newslist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.layOut;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.np.shared.AppTests;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalFeedServer;

/**
 * A section list from the root feed loads its first page, and as the list shows its end the next
 * page (curpg=2) is requested and its stories are added below.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionPagingTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static LocalFeedServer server;
    private static HttpServer pages;
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServers() throws Exception {
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/paged.json", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            queries.add(query);
            String page = query.contains("curpg=2") ? "2" : "1";
            byte[] body = ("{\"pg\":{\"cp\":\"" + page + "\",\"pp\":\"10\",\"tp\":\"2\"},\"items\":["
                    + "{\"id\":\"" + page + "1\",\"tn\":\"news\",\"hl\":\"Page " + page + " story\",\"sd\":\"x\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        File feeds = new File("stubs/feeds");
        for (String path : new String[] {"root.json", "gdpr/continent.json"}) {
            File to = new File(folder.getRoot(), path);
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
        pages.stop(0);
    }

    @Test
    public void sectionListLoadsItsNextPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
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
