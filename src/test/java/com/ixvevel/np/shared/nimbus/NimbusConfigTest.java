/*
 * Checks that NimbusConfig.Companion.init reads the static NimbusAdHelper.enabled flag and, when
 * it is on, sets up the SDK so each AdRequest2 built afterwards carries the app's package, store
 * page, slot position, banner size and the SDK's session id. Both tests touch process-wide state,
 * so the teardown resets it; the disabled test never sets the flag and relies on that reset.
 */
package com.ixvevel.np.shared.nimbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;
import com.valtator.Nimbus;
import com.valtator.openrtb.request.Format;
import com.valtator.request.AdRequest2;
import com.valtator.request.RequestDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header-bidding SDK's setup from the app's settings, and the bid requests it then builds. */
@RunWith(RobolectricTestRunner.class)
public class NimbusConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, so a setup done with the flag on cannot reach the next test in
     * whatever order JUnit runs them.
     */
    @After
    public void tearDown() {
        NimbusAdHelper.enabled = false;
        RequestDispatcher.setDefaultApp(null);
    }

    @Test
    public void enabledSetupDescribesTheAppInEveryBidRequest() {
        NimbusAdHelper.enabled = true;
        // The flag is set first because init reads it at the time of the call.
        NimbusConfig.Companion.init(app);

        assertEquals("news", Nimbus.getPublisherKey());
        AdRequest2 request = AdRequest2.createRequest("article_atf", new Format(320, 50), 1);
        assertEquals(app.getPackageName(), request.bidRequest.app.bundle);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                request.bidRequest.app.storeurl);
        assertEquals("article_atf", request.bidRequest.imp[0].ext.position);
        assertEquals(320, request.bidRequest.imp[0].banner.w);
        assertEquals(Nimbus.getSessionId(), request.bidRequest.ext.session_id);
        // The key must also reach the request URL, not only the getter.
        assertTrue(request.getUrl().contains("news"));
    }

    @Test
    public void disabledSetupLeavesRequestsWithoutApp() {
        NimbusConfig.Companion.init(app);
        assertNull(AdRequest2.createRequest("home", new Format(300, 250), 3).bidRequest.app);
        assertFalse(NimbusConfig.Companion.isEnabled());
    }
}
