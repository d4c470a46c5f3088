/*
 * Runs the app's Volley request queue over real HTTP against LocalFeedServer, or a plain JDK
 * HttpServer for the timeout case. Results are posted through a Handler on the main looper, which
 * under Robolectric only runs when the test idles it. So every wait goes through idleUntil, which
 * idles and sleeps until a condition holds or 10 s pass. send() stores the listener results in the
 * shared response and error references and waits for either one. answers() instead records every
 * delivery of one request, including the intermediate cached one, until its final answer or an
 * error.
 */
package com.ixvevel.np.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.write;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.NotifyingExecutorDelivery;
import com.ixvevel.np.android.volley.toolbox.HurlStack;
import com.ixvevel.np.android.volley.toolbox.Volley;
import com.ixvevel.np.data.model.config.AppConfig;

import app.request.GenericRequest;
import app.request.JsonBodyModelRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalFeedServer;

/**
 * The app's request queue does real HTTP against the local stand-in server: a root feed request
 * parses into the config, a kept feed is delivered first and read again (and alone offline), two
 * requests for one feed each get their own answer, a missing feed or a bad body reach the error
 * listener, and a request whose answer comes too late is sent again with its headers.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFeedServer server;
    private RequestQueue queue;
    /**
     * Set by listeners running on the main looper and read by the test thread. JUnit builds a new
     * instance per test, so both start out null.
     */
    private final AtomicReference<NetworkResponse<AppConfig>> response = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        Context context = RuntimeEnvironment.getApplication();
        // Delivery goes through a Handler on the main looper, so answers only arrive while a test
        // idles it.
        queue = Volley.newRequestQueue(context, new HurlStack(), "test-volley", 2, 1024 * 1024, true, false,
                new NotifyingExecutorDelivery(new Handler(Looper.getMainLooper()), null));
        // Without start() the queue's threads never run, and added requests would sit unsent.
        queue.start();
    }

    @After
    public void tearDown() {
        queue.stop();
        // Null when the offline test has already stopped the server itself.
        if (server != null) server.stop();
    }

    @Test
    public void rootFeedRequestDeliversTheParsedConfig() throws Exception {
        write(new File(folder.getRoot(), "root.json"), "{\"section_all\":{\"items\":[{\"name\":\"Top\",\"uid\":\"top\",\"tn\":\"news\"}]},"
                + "\"urls\":{\"t\":\"http://127.0.0.1/\"}}");
        send(server.getBaseUrl() + "/root.json");
        assertNotNull("no response", response.get());
        assertTrue(response.get().isSuccess());
        AppConfig config = response.get().result;
        assertEquals("Top", config.getSectionAll().getItems().get(0).getName());
        // The response carries a cache entry, so this feed can be kept for later requests.
        assertNotNull(response.get().cacheEntry);
    }

    /** The server's cache headers keep a feed stale at once: kept, read again while online, and still there offline. */
    @Test
    public void keptFeedComesFirstAndIsReadAgainWhileOnlineAndAloneOffline() throws Exception {
        File feed = new File(folder.getRoot(), "root.json");
        String url = server.getBaseUrl() + "/root.json";
        write(feed, config("Top"));
        // First request, nothing cached yet: a single final answer, "Top".
        assertEquals(Collections.singletonList("Top"), answers(url));
        write(feed, config("Latest"));
        // The kept "Top" is delivered as an intermediate answer first, then the network answer
        // with the rewritten "Latest".
        assertEquals(Arrays.asList("Top (kept)", "Latest"), answers(url));
        server.stop();
        // Cleared so that tearDown does not stop the server a second time.
        server = null;
        // Offline: the kept "Latest" still arrives, and then the failed network read reaches the
        // error listener.
        assertEquals(Arrays.asList("Latest (kept)", "error"), answers(url));
    }

    /** The second waits on the first's answer, which volley hands it unparsed. */
    @Test
    public void twoRequestsForOneFeedAtOnceEachGetTheirOwnAnswer() throws Exception {
        write(new File(folder.getRoot(), "root.json"), config("Top"));
        List<NetworkResponse<AppConfig>> got = new CopyOnWriteArrayList<>();
        List<Request<?>> requests = Arrays.asList(
                new JsonBodyModelRequest<>(AppConfig.class, server.getBaseUrl() + "/root.json", (r, result) -> got.add(r), error::set),
                new JsonBodyModelRequest<>(AppConfig.class, server.getBaseUrl() + "/root.json", (r, result) -> got.add(r), error::set));
        // Both requests are added back to back, so the second is queued while the first is still
        // under way.
        requests.forEach(queue::add);
        idleUntil(() -> got.size() == 2 || error.get() != null);
        assertEquals(2, got.size());
        // Each delivered response refers to a different request, and both are requests from this
        // list, so no request was answered twice.
        assertNotSame(got.get(0).rawResponse.request, got.get(1).rawResponse.request);
        assertTrue(requests.containsAll(Arrays.asList(got.get(0).rawResponse.request, got.get(1).rawResponse.request)));
        // The answer handed over from the first request is still parsed into a full config.
        assertEquals("Top", got.get(1).result.getSectionAll().getItems().get(0).getName());
    }

    @Test
    public void missingFeedAndBadBodyReachTheErrorListener() throws Exception {
        send(server.getBaseUrl() + "/nothing.json");
        assertNotNull("no error for a missing feed", error.get());
        assertNotNull(error.get().toString(), error.get().networkResponse);
        // No file is written for nothing.json, so the server's 404 arrives as the error's network
        // response.
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, error.get().networkResponse.statusCode);

        // Reset, otherwise the next send would stop waiting at once on the old error.
        error.set(null);
        // The JSON is truncated mid-array, so reading it must fail.
        write(new File(folder.getRoot(), "bad.json"), "{\"section_all\": [1, 2");
        send(server.getBaseUrl() + "/bad.json");
        // The listener gets a VolleyError whose cause is the app's ParseError.
        assertTrue("a bad body was not a parse error: " + error.get(), error.get().getCause() instanceof ParseError);
    }

    @Test
    public void timedOutRequestIsSentAgainWithItsHeaders() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Listens on loopback at a free port; a backlog of 0 leaves the queue length to the
        // system.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the retry be handled while the first exchange is still sleeping in
        // its handler.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            // Records the header of every attempt, so the retry's copy can be checked.
            seen.add(exchange.getRequestHeaders().getFirst("X-Edition"));
            try {
                // The first answer comes after the request's 2.5 s timeout.
                if (seen.size() == 1) Thread.sleep(3500);
                byte[] body = "{\"section_all\":{\"items\":[{\"name\":\"Top\",\"uid\":\"top\",\"tn\":\"news\"}]}}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception gone) {
                // the timed-out connection is closed
            }
            // Runs on every path, including the one where writing to the timed-out connection
            // threw.
            exchange.close();
        });
        slow.start();
        try {
            GenericRequest<AppConfig> request = new GenericRequest<>(AppConfig.class,
                    "http://127.0.0.1:" + slow.getAddress().getPort() + "/root.json", Request.Method.GET,
                    (r, result) -> response.set(r), error::set);
            request.setHeaders(Collections.singletonMap("X-Edition", "en"));
            // One retry allowed; the test expects exactly two arrivals in seen.
            request.setMaxRetries(1);
            send(request);
        } finally {
            // stop(0) closes the server at once in finally, so its port is freed even when send
            // throws.
            slow.stop(0);
        }
        assertNotNull("no answer: " + error.get(), response.get());
        assertEquals("Top", response.get().result.getSectionAll().getItems().get(0).getName());
        // Both attempts carried "en", showing the headers are sent again on the retry.
        assertEquals(Arrays.asList("en", "en"), seen);
    }

    private static String config(String sectionName) {
        // A minimal root feed whose only section has the given name, enough for answers() to read
        // back.
        return "{\"section_all\":{\"items\":[{\"name\":\"" + sectionName + "\",\"uid\":\"top\",\"tn\":\"news\"}]}}";
    }

    /** The first section's names that one request for the feed is answered with ("(kept)": a cached answer while it is read again), up to its last answer or "error". */
    private List<String> answers(String url) throws InterruptedException {
        List<String> got = new CopyOnWriteArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        queue.add(new JsonBodyModelRequest<>(AppConfig.class, url, (r, result) -> {
            // Intermediate answers leave done false, so waiting goes on until the final answer or
            // an error.
            got.add(result.getSectionAll().getItems().get(0).getName() + (r.isIntermediate() ? " (kept)" : ""));
            done.set(!r.isIntermediate());
        }, e -> {
            got.add("error");
            done.set(true);
        }));
        idleUntil(done::get);
        return got;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. On timeout this returns quietly, and the callers' assertions report
        // the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs everything posted to the main looper, including Volley's deliveries. The
            // sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void send(String url) throws InterruptedException {
        // Uses the shared listeners, so the caller reads the result from response or error.
        send(new JsonBodyModelRequest<>(AppConfig.class, url, (r, result) -> response.set(r), error::set));
    }

    private void send(Request<?> request) throws InterruptedException {
        queue.add(request);
        // Returns at the first delivery or error; an intermediate cached answer would end the
        // wait, and in this class's send() tests nothing is cached yet.
        idleUntil(() -> response.get() != null || error.get() != null);
    }
}
