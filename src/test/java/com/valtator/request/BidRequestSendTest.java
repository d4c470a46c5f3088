/*
 * Robolectric tests of the bid-request path, run against a local server. setUp starts the server
 * on a free port, initializes Nimbus and its HTTP client, and points the static
 * AdRequestImpl.endpointOverride at the server's /nimbus/rta. dispatch builds a request and blocks
 * on a latch that either listener callback releases. The tests check the parsed reply and the
 * gzipped posted body, the connection-type reading for an NR phone, and the network error when the
 * server is down. tearDown clears the static override, because it outlives each test.
 */
package com.valtator.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.ixvevel.np.shared.AppTests;
import com.valtator.Nimbus;
import com.valtator.NimbusError;
import com.valtator.openrtb.request.Format;

import localserver.LocalFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The header-bidding SDK builds a bid request and posts it to the exchange (the local server). */
@RunWith(RobolectricTestRunner.class)
public class BidRequestSendTest {
    /**
     * The server serves from this folder's root, so the answer file written at nimbus/rta is what
     * a post to /nimbus/rta gets back.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * It has a count of one, so the first callback of either kind releases dispatch; JUnit builds
     * a new instance for each test, so the latch is never reused.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private LocalFeedServer server;
    private AdResponse response;
    private NimbusError error;

    /**
     * The inner class writes the outer test's fields, and both callbacks count down, so dispatch
     * returns on success and on failure alike.
     */
    private class Listener implements AdResponse.Listener, NimbusError.ErrorListener {
        @Override
        public void onAdResponse(AdResponse r) {
            response = r;
            done.countDown();
        }

        @Override
        public void onError(NimbusError e) {
            error = e;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which getBaseUrl then reports for the
        // override.
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        Nimbus.initialize(app, "news", "key");
        new NimbusHttpClient().initialize();
        // The field is static, so the value stays set until tearDown resets it.
        AdRequestImpl.endpointOverride = server.getBaseUrl() + "/nimbus/rta";
    }

    @After
    public void tearDown() {
        AdRequestImpl.endpointOverride = null;
        server.stop();
    }

    private void dispatch() throws InterruptedException {
        AdRequest2 request = AdRequest2.createRequest("home_atf", new Format(320, 50), 1);
        RequestDispatcher.dispatch(null, app, request, new Listener());
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void bidRequestIsPostedAndTheBidRead() throws Exception {
        File answer = new File(folder.getRoot(), "nimbus/rta");
        AppTests.write(answer, "{\"type\":\"static\",\"auction_id\":\"a1\",\"network\":\"test\"}");

        dispatch();

        assertNull(error);
        assertEquals("test", response.network);
        assertEquals("a1", response.auction_id);
        LocalFeedServer.Posted posted = server.getPosted().get(0);
        assertEquals("/nimbus/rta", posted.path);
        // The posted body is gzip-compressed, so it is inflated to UTF-8 text before its JSON
        // fields are searched.
        String body = new String(new java.util.zip.GZIPInputStream(
                new java.io.ByteArrayInputStream(posted.body)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"position\":\"home_atf\""));
        assertTrue(body, body.contains("\"os\":\"android\""));
    }

    @Test
    public void aPhoneOn5gIsReportedAsTheTopCellularTier() {
        // The phone-state permission is granted and the shadow's data network type set to NR
        // before the reading; the test expects 6 for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals(6, ConnectionType.getConnectionType(app));
    }

    @Test
    public void unreachableExchangeIsANetworkError() throws Exception {
        // Stopping the server first makes the post fail, so the latch can only be released by
        // onError.
        server.stop();
        dispatch();
        assertNull(response);
        assertEquals(NimbusError.ErrorType.NETWORK_ERROR, error.errorType);
    }
}
