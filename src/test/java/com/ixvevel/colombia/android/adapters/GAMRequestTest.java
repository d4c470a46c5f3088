/*
 * Drives GAMRequest.requestGAM for one slot and records three kinds of event in order: the loaded
 * ItemResponse, a failure's message and the "removed" marker logged by the callback given to
 * GAMRequest. The static MobileAds.arrangedAd decides what the Google load returns (null gives no
 * fill, an ad gives a fill), and tearDown clears it. Each test checks the order of these events,
 * the response's paid items and its ad network id.
 */
package com.ixvevel.colombia.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.CmInitListener;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.colombia.android.service.PublisherAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The bundled SDK's Google Ad Manager request: fill, no fill and a request it refuses. */
@RunWith(RobolectricTestRunner.class)
public class GAMRequestTest {
    private final List<Object> results = new ArrayList<>();
    private ColombiaAdRequest request;
    private ItemResponse response;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Colombia.initAsync(app, new CmInitListener() {
            @Override
            public void onSuccess() {}
        });
        AdListener listener = new AdListener() {
            @Override
            public void onItemLoaded(ColombiaAdRequest r, ItemResponse itemResponse) {
                results.add(itemResponse);
            }
        };
        PublisherAdRequest slot = new PublisherAdRequest.Builder(11L, 1, "news", listener).build();
        request = new ColombiaAdRequest.Builder(ColombiaAdManager.create(app)).addRequest(slot).build();
        response = new ItemResponse(slot, request.getAdManager());
        response.setGam("section=news");
    }

    @After
    public void tearDown() {
        MobileAds.arrangedAd = null;
    }

    private void request(String placementId) {
        // The first callback receives the manager and the request and only logs "removed", while
        // the failure callback logs the message. Both append to results, so the tests can check
        // which one came first.
        new GAMRequest((manager, gamRequest) -> results.add("removed"))
                .requestGAM(request, response, (r, itemResponse, e) -> results.add(e.getMessage()),
                        placementId, new AdSize[] {AdSize.MEDIUM_RECTANGLE});
        // Runs the tasks posted to the main looper, so all callbacks have finished before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noFillIsReportedAsFailureAndTheRequestRemoved() {
        request("/1234/gam_unit");
        // On no fill, the failure is reported before the request is removed.
        assertEquals(List.of("No fill.", "removed"), results);
        assertTrue(response.getPaidItems().isEmpty());
    }

    @Test
    public void arrangedNativeAdBecomesThePaidItem() {
        NativeAd ad = new NativeAd() {
            @Override
            public String getHeadline() {
                return "Headline";
            }
        };
        MobileAds.arrangedAd = ad;
        request("/1234/gam_unit");
        // On a fill the order is reversed: the request is removed before the listener receives the
        // response.
        assertEquals(List.of("removed", response), results);
        GoogleNativeAd item = (GoogleNativeAd) response.getPaidItems().get(0);
        // The paid item wraps the very NativeAd instance passed in, and its title comes from the
        // ad's headline.
        assertSame(ad, item.thirdPartyAd());
        assertEquals("Headline", item.getTitle());
        assertEquals("3793", response.getAdNtwkId());
    }

    @Test
    public void emptyPlacementFailsAtOnce() {
        request("");
        // An empty placement id fails before any load: no removal is logged and no ad network id
        // is set.
        assertEquals(List.of("GAM error: empty google placement id"), results);
        assertNull(response.getAdNtwkId());
    }
}
