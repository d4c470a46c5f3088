/*
 * Tests how RoutingHttpStack answers requests, using a LocalFeedServer on a free port.
 * ColombiaConfig.serverUrlOverride points the ad SDK at the server's "/colombia/" path, so the
 * SDK's requests are answered from files in the temporary folder. Each test writes the files it
 * needs with serve, sends a PageModelRequest through performRequest, and checks the status, body
 * and headers of the HttpResponse.
 */
package com.ixvevel.np.shared.colombia;

import static org.junit.Assert.assertEquals;

import app.request.PageModelRequest;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.shared.AppTests;

import localserver.LocalFeedServer;

import okhttp3.OkHttpClient;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The app's HTTP stack: sponsored-feed ("ctn") requests go to the ad SDK, others over OkHttp. */
@RunWith(RobolectricTestRunner.class)
public class RoutingHttpStackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFeedServer server;
    private RoutingHttpStack stack;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl reports the port it actually
        // got.
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        // The override is static, so tearDown sets it back to null so that no later test inherits
        // it.
        ColombiaConfig.serverUrlOverride = server.getBaseUrl() + "/colombia/";
        // The second constructor argument is null throughout these tests.
        stack = new RoutingHttpStack(new OkHttpClient(), null);
    }

    @After
    public void tearDown() {
        ColombiaConfig.serverUrlOverride = null;
        server.stop();
    }

    private void serve(String path, String body) throws Exception {
        File f = new File(folder.getRoot(), path);
        AppTests.write(f, body);
    }

    private String body(HttpResponse response) throws Exception {
        return new String(response.getEntity().getContent().readAllBytes(), StandardCharsets.UTF_8);
    }

    private PageModelRequest<FeedResponse> request(String url) {
        return new PageModelRequest<>(FeedResponse.class, url, null, null);
    }

    @Test
    public void ctnRequestIsAnsweredByTheAdSdksFeed() throws Exception {
        PageModelRequest<FeedResponse> request = request("ctn://feed");
        // The file is named after the request's own getPage value, so the test follows whatever
        // page the request reports.
        serve("colombia/feed/" + request.getPage() + ".json", "{\"status\":200,\"entities\":[]}");

        HttpResponse response = stack.performRequest(request, new HashMap<>());

        assertEquals(HttpURLConnection.HTTP_OK, response.getStatusLine().getStatusCode());
        assertEquals("{\"status\":200,\"entities\":[]}", body(response));
        // Besides the body, the answer carries exactly one Last-Modified header.
        assertEquals(1, response.getHeaders("Last-Modified").length);
    }

    @Test
    public void ctnRequestWithoutFeedIsAnEmptyAnswer() throws Exception {
        // Nothing is written under colombia here, yet the answer is still 200, with an empty body
        // rather than an error.
        HttpResponse response = stack.performRequest(request("ctn://feed"), new HashMap<>());
        assertEquals(HttpURLConnection.HTTP_OK, response.getStatusLine().getStatusCode());
        assertEquals("", body(response));
    }

    @Test
    public void otherRequestGoesOverTheClient() throws Exception {
        serve("section.json", "{\"items\":[]}");

        // A plain http URL on the same server goes through the OkHttpClient given to the stack.
        HttpResponse response = stack.performRequest(request(server.getBaseUrl() + "/section.json"), new HashMap<>());

        assertEquals(HttpURLConnection.HTTP_OK, response.getStatusLine().getStatusCode());
        assertEquals("{\"items\":[]}", body(response));
    }
}
