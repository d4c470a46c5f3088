package com.ixvevel.np.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.toolbox.HurlStack;
import com.ixvevel.np.android.volley.toolbox.Volley;
import com.ixvevel.np.data.model.config.AppConfig;

import app.request.JsonBodyModelRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalFeedServer;

/**
 * The app's request queue does real HTTP against the local stand-in server: a root feed request
 * parses into the config, and a missing feed or a bad body reach the error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFeedServer server;
    private RequestQueue queue;
    private final AtomicReference<NetworkResponse<AppConfig>> response = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        Context context = RuntimeEnvironment.getApplication();
        queue = Volley.a(context, new HurlStack(), "test-volley", 2, 1024 * 1024, true, false, null);
        queue.start();
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop();
    }

    @Test
    public void rootFeedRequestDeliversTheParsedConfig() throws Exception {
        write("root.json", "{\"section_all\":{\"items\":[{\"name\":\"Top\",\"uid\":\"top\",\"tn\":\"news\"}]},"
                + "\"urls\":{\"t\":\"http://127.0.0.1/\"}}");
        send(server.getBaseUrl() + "/root.json");
        assertNotNull("no response", response.get());
        assertTrue(response.get().isSuccess());
        AppConfig config = response.get().result;
        assertEquals("Top", config.getSectionAll().getItems().get(0).getName());
        assertNotNull(response.get().cacheEntry);
    }

    @Test
    public void missingFeedAndBadBodyReachTheErrorListener() throws Exception {
        send(server.getBaseUrl() + "/nothing.json");
        assertNotNull("no error for a missing feed", error.get());
        assertNotNull(error.get().toString(), error.get().networkResponse);
        assertEquals(404, error.get().networkResponse.statusCode);

        error.set(null);
        write("bad.json", "{\"section_all\": [1, 2");
        send(server.getBaseUrl() + "/bad.json");
        assertTrue("a bad body was not a parse error: " + error.get(), error.get().getCause() instanceof ParseError);
    }

    private void send(String url) throws InterruptedException {
        queue.add(new JsonBodyModelRequest<>(AppConfig.class, url,
                (r, result) -> response.set(r), error::set));
        long end = System.currentTimeMillis() + 10000;
        while (response.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void write(String path, String body) throws Exception {
        File f = new File(folder.getRoot(), path);
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }
}
