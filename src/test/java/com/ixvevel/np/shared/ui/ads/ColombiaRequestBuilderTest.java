/*
 * Checks that the ad source built by ColombiaRequestBuilder reports a failure with code 0 when the
 * ad server it reaches has nothing to serve. Before each test, a LocalFeedServer starts over an
 * empty temporary folder. Colombia is routed to that server through the static
 * ColombiaConfig.serverUrlOverride and is then initialised. After each test, the override is
 * cleared and the server stopped. The test loads the source, then polls the main looper until the
 * listener records a result.
 */
package com.ixvevel.np.shared.ui.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.service.CmInitListener;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.colombia.android.service.ColombiaAdManager;

import localserver.LocalFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A Colombia slot built by the app's request builder: the ad server has no ad, so the slot fails. */
@RunWith(RobolectricTestRunner.class)
public class ColombiaRequestBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFeedServer server;

    @Before
    public void setUp() throws Exception {
        // The served folder is empty, so no request to this server finds a file.
        server = new LocalFeedServer(folder.getRoot(), 0).start();
        // The URL comes from getBaseUrl after start, so nothing depends on a fixed port; the
        // override is static and must be set before initAsync and the build below.
        ColombiaConfig.serverUrlOverride = server.getBaseUrl() + "/colombia/";
        Colombia.initAsync(RuntimeEnvironment.getApplication(), new CmInitListener() {
            @Override
            public void onSuccess() {}
        });
    }

    @After
    public void tearDown() {
        // Clears the static override so it does not carry the stopped server's URL into later
        // tests.
        ColombiaConfig.serverUrlOverride = null;
        server.stop();
    }

    @Test
    public void slotWithoutAdFailsWithCodeZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ColombiaRequestBuilder builder = new ColombiaRequestBuilder(ColombiaAdManager.create(app));
        builder.setAdUnitId("208123::/1234/gam_unit");
        builder.setSection("Top News");
        HashMap<String, String> extras = new HashMap<>();
        extras.put("Section", "news");
        // An extra with an empty value goes through addExtras alongside a normal one.
        extras.put("Empty", "");
        builder.addExtras(extras);
        List<Object> results = new ArrayList<>();

        AdSourceCallback source = builder.build();
        source.load(app, new AdListener2() {
            @Override
            public void onAdLoaded(AdSourceCallback s, Object adView) {
                results.add(adView);
            }

            @Override
            public void onAdFailed(AdSourceCallback s, int error) {
                // Records -99 when the callback names another source, so the assertion fails
                // instead of passing on some other slot's error.
                results.add(s == source ? error : -99);
            }
        });
        // Polls at most 50 times with 100 ms sleeps (about 5 seconds), running posted main-looper
        // tasks each time, and stops at the first recorded result.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // Exactly one callback, a failure with code 0; a load, a second callback or a wrong source
        // all make the list differ.
        assertEquals(List.of(0), results);
    }
}
