/*
 * Checks how a stored ad consent decides the ad requests of a reader in the EU, against a local
 * feed server that runs for the whole class. The class setup copies the sample feeds into a
 * temporary folder, switches the region answer to show the policy alert, and puts a bottom-banner
 * ad config into the root feed before the server starts. Each test builds MainActivity with
 * Robolectric, idles until a condition holds, then reads preferences and views. The After hook
 * clears the static MobileAds.arrangedAd so that one test's arranged ad never reaches the next
 * test.
 */
package com.ixvevel.np.shared.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** Ad setup for a reader in the EU: the ad consent stored decides whether ads are asked for, and how. */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    /**
     * As a ClassRule the folder outlives BeforeClass and AfterClass, so the server serves from it
     * for every test and the folder is deleted only after the server stops.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalFeedServer server;

    /** The region server answers "in the EU"; the root feed configures a bottom banner. */
    @BeforeClass
    public static void serveEuRegionAndBottomBanner() throws Exception {
        File feeds = tmp.getRoot();
        AppTests.copySampleFeeds(feeds);
        File region = new File(feeds, "gdpr/continent.json");
        // The region file is edited by plain text replace, so the sample file must hold exactly
        // this text, with one space after the colon; otherwise nothing changes and the alert stays
        // off.
        AppTests.write(region, AppTests.read(region).replace("\"show_policy_alert\": \"0\"", "\"show_policy_alert\": \"1\""));
        // The only slot set is "fbn" under section "others", an Ad Manager type with its code; the
        // tests read it back through bottomAdView.
        AppTests.putInRootFeed(feeds, "ad_data", new JSONObject().put("sections", new JSONObject().put("others", new JSONObject()
                .put("fbn", new JSONObject().put("primaryAdType", "ad_dfp").put("primaryAdCode", "/1/bottom")))));
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noArrangedAd() {
        // arrangedAd is static, so it is reset after every test; left set, the next test's ad
        // requests would fill as well.
        MobileAds.arrangedAd = null;
    }

    /** Accepting the policy with no ad consent to be had (consent SDK off, or its server out of reach): no ad is asked for, Colombia opts out. */
    @Test
    public void euReaderWithoutAdConsentGetsNoAd() throws Exception {
        // An ad is arranged so that a hidden banner at the end shows the consent gate blocked the
        // request, not a plain no-fill.
        MobileAds.arrangedAd = new Object();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleUntil returns false once its limit of 40 runs out, which fails the assert if the
        // dialog tagged EU_Permission never appears.
        assertTrue(AppTests.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("EU_Permission") != null, 40));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("EU_Permission")).getDialog()
                .findViewById(R.id.tv_positive).performClick();
        // The wait ends only when Colombia has started and is opted out.
        assertTrue(AppTests.idleUntil(() -> Colombia.isInitialized() && Colombia.isOptedOut(), 40));
        // Extra idling gives any late ad request time to finish, so a banner that filled late
        // would still fail the visibility check.
        AppTests.idle(8);
        // The default -1 differs from the expected 0, so this also proves the status key was
        // written.
        assertEquals(0, PrefsHelper.getPreferences(activity).getInt("keyEuroAdsDfpStatus", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.bottomAdView).getVisibility());
    }

    /** A stored non-personalised consent: the bottom banner's request carries the non-personalised flag. */
    @Test
    public void euReaderWithNonPersonalisedConsentGetsFlaggedRequest() throws Exception {
        // commit writes synchronously, so the app starts as an EU reader who accepted the terms,
        // with consent status 1 already stored.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("key_is_in_euro_region", true)
                .putBoolean("key_is_tac_accepted", true).putInt("keyEuroAdsDfpStatus", 1).commit();
        MobileAds.arrangedAd = new Object();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bottom = activity.findViewById(R.id.bottomAdView);
        assertTrue(AppTests.idleUntil(() -> bottom.getVisibility() == View.VISIBLE, 60));
        // The banner is taken as the first child of containerId; the cast fails if anything else
        // sits there.
        BaseAdView ad = (BaseAdView) ((ViewGroup) bottom.findViewById(R.id.containerId)).getChildAt(0);
        // Status 1 puts "npa" = "1" in the AdMobAdapter extras bundle of the request.
        assertEquals("1", ad.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
