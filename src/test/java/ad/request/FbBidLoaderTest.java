/*
 * Runs FbBidLoader.loadBidItem on one slot and records what the slot's listener receives: the
 * ItemResponse on a load, or the exception message on a failure. The static
 * AudienceNetworkAds.arrangedFill flag decides whether the Audience Network load fills, and
 * tearDown resets it so one test's fill cannot carry into another. Each test checks the recorded
 * results and the response's paid items.
 */
package ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ads.core.AdFeatureFlags;
import ads.core.AdUnitParser;

import com.facebook.ads.AudienceNetworkAds;
import com.ixvevel.colombia.android.adapters.FbNativeAd;
import com.ixvevel.colombia.android.service.AdListener;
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

/** The bundled SDK's Audience Network bid load: fill, no fill and a bid it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class FbBidLoaderTest {
    /**
     * The bid JSON the loader reads, holding a platform placement id and a payload.
     */
    private static final String BID = "{\"platformPlacementId\":\"123_456\",\"payload\":\"bid-payload\"}";
    /**
     * The listener in setUp appends to this list in the order its callbacks arrive.
     */
    private final List<Object> results = new ArrayList<>();
    private ColombiaAdRequest request;
    private ItemResponse response;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AdFeatureFlags.setContext(app);
        AdUnitParser.initPrefs();
        AdListener listener = new AdListener() {
            @Override
            public void onItemLoaded(ColombiaAdRequest r, ItemResponse itemResponse) {
                results.add(itemResponse);
            }

            @Override
            public void onItemRequestFailed(ColombiaAdRequest r, ItemResponse itemResponse, Exception e) {
                results.add(e.getMessage());
            }
        };
        PublisherAdRequest slot = new PublisherAdRequest.Builder(21L, 2, "home", listener).build();
        request = new ColombiaAdRequest.Builder(ColombiaAdManager.create(app)).addRequest(slot).build();
        response = new ItemResponse(slot, request.getAdManager());
    }

    @After
    public void tearDown() {
        AudienceNetworkAds.arrangedFill = false;
    }

    private void load(String bid) {
        new FbBidLoader().loadBidItem(request, response, bid);
        // Runs the tasks posted to the main looper, so the callbacks have finished before any
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noFillFailsTheSlot() {
        load(BID);
        // Without an arranged fill, the only callback is the failure, and no paid item is added.
        assertEquals(List.of("Fb biditem : No Fill"), results);
        assertTrue(response.getPaidItems().isEmpty());
    }

    @Test
    public void filledBidBecomesThePaidItem() {
        AudienceNetworkAds.arrangedFill = true;
        load(BID);
        // On a fill the listener receives the response object itself, and the ad network id
        // checked is the one the loader records for a filled bid.
        assertEquals(List.of(response), results);
        assertTrue(response.getPaidItems().get(0) instanceof FbNativeAd);
        assertEquals("16293", response.getAdNtwkId());
    }

    @Test
    public void unreadableBidFailsWithoutALoad() {
        // This bid has no platformPlacementId, so the loader fails with its "Fb biditem : "
        // prefix; only the prefix is pinned, not the rest of the message.
        load("{\"payload\":\"x\"}");
        assertEquals(1, results.size());
        assertTrue(((String) results.get(0)).startsWith("Fb biditem : "));
    }
}
