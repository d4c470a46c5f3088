/*
 * Robolectric tests that start the app against a local feed server whose root feed carries an ad
 * configuration, then check where ads do or do not show. Setup copies the sample feeds once into a
 * class-wide temporary folder, edits the root and home feeds, and serves them on port 8089 for
 * every test. A test sets MobileAds.arrangedAd so that ad requests fill, and the @After hook
 * clears it so the next test again gets no fill. start and idle run the main activity and then let
 * queued work and network answers complete before any assertion.
 */
package com.ixvevel.np.shared.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvevel.np.shared.AppTests;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.feed.paged.BaseListFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvevel.np.shared.web.AdViewHelper;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import localserver.LocalFeedServer;

/**
 * Ads from the app's start: the root feed carries an ad config; the ad network stand-ins answer
 * no fill unless a test arranges an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The folder lives for the whole class and is deleted after the last test, so every test reads
     * the same edited feeds.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalFeedServer server;
    /**
     * Kept so fullPageAd can rewrite the slot answer inside the folder the server is already
     * serving.
     */
    private static File feedFolder;

    @BeforeClass
    public static void serveFeedWithAdConfig() throws Exception {
        File feeds = tmp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The content URL and the secondary-ads flag set here are what the first test expects to
        // find in the ad manager and in AdViewHelper.
        AppTests.putInRootFeed(feeds, "pub_specific", new JSONObject().put("ctnreferral", "http://127.0.0.1:8089/ctn").put("secondaryAdsEnabled", "1")
                .put("app_exit_ad_value", "2").put("exit_model", new JSONObject().put("adType", "ad_dfp").put("adURl", "/1/exit")));
        // The interstitial's screenCount of 1, the article full-size fcap of 3 and the photo ad's
        // web page are the values the interstitial, frequency-cap and photo-page tests rely on.
        AppTests.putInRootFeed(feeds, "ad_data", new JSONObject().put("isBannerBottomAdEnabled", "true").put("atfStickyTime", "30")
                .put("adDisableModel", new JSONObject().put("aroundTheWeb", "9"))
                .put("interstitialAd", new JSONObject().put("enabled", "true").put("totalFCap", "5")
                        .put("dfpAd", new JSONObject().put("enabled", "true").put("adCode", "/1/inter").put("screenCount", "1")
                                .put("dfpFCap", "0").put("dfpSessionFCap", "0")))
                .put("fullsizeAd", new JSONObject().put("article", new JSONObject().put("enabled", "true").put("fcap", "3").put("adCode", "fullpage")
                        .put("dfpAdCode", "41001"))
                        .put("photo", new JSONObject().put("enabled", "true").put("fcap", "3").put("urlEnabled", "true")
                                .put("wu", "http://127.0.0.1:8089/ad/page.html")))
                .put("sections", new JSONObject().put("others", new JSONObject()
                        .put("fbn", new JSONObject().put("primaryAdType", "ad_dfp").put("primaryAdCode", "/1/bottom"))
                        .put("atf_list_mrec", new JSONObject().put("primaryAdType", "ad_dfp").put("primaryAdCode", "/1/mrec")))));
        // the ad server fills the full-page ad's slot with one native item
        AppTests.writeColombiaAd(feeds, "41001", "Fly home for less", "Air");
        // the home list's second row is an ad slot, configured above as atf_list_mrec
        File top = new File(feeds, "section/top.json");
        // The pattern matches the literal start of item 1002, and $0 puts the match back, so the
        // ad slot item is inserted just before it.
        AppTests.write(top, AppTests.read(top).replaceFirst("\\{\"id\": \"1002\"", "{\"tn\": \"ad\", \"adsec\": \"home\", \"adcode\": \"atf_list_mrec\"}, $0"));
        // a list long enough to scroll its top ad row off screen
        JSONObject topFeed = new JSONObject(AppTests.read(top));
        // Appends 30 stories with ids "200" to "2029", so the home list has more than 30 rows,
        // which the sticky-ad test uses to find it.
        for (int i = 0; i < 30; i++) topFeed.getJSONArray("items").put(new JSONObject().put("id", "20" + i).put("tn", "news").put("hl", "Story " + i));
        AppTests.write(top, topFeed.toString());
        feedFolder = feeds;
        // The port matches the one used in every configured URL.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noArrangedAd() {
        // Clearing the arranged ad keeps one test's fill from leaking into the next test's no-fill
        // case.
        MobileAds.arrangedAd = null;
    }

    @Test
    public void startAppliesRootFeedAdConfigAndBottomBannerStaysHiddenOnNoFill() throws Exception {
        MainActivity activity = start();
        AdsManager ads = AdsManager.getInstance(RuntimeEnvironment.getApplication());
        // Starting the app is expected to initialize both ad SDKs and the ad manager, with the
        // native ad SDK not opted out.
        assertTrue(MobileAds.isInitialized());
        assertTrue(ads.isStarted());
        assertTrue(Colombia.isInitialized());
        assertFalse(Colombia.isOptedOut());
        assertEquals("http://127.0.0.1:8089/ctn", ads.getContentUrl());
        assertTrue(AdViewHelper.thirdFooterEnabled);
        assertTrue(AdViewHelper.secondaryAdsEnabled);
        // The remaining count equals the configured article fcap of 3, since no full-size ad has
        // been shown yet.
        assertEquals(3, ads.getFullSizeFrequencyCap().getRemainingCount());
        // With no arranged ad, the banner request gets no fill and the bottom banner stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomAdView).getVisibility());
    }

    @Test
    public void bottomBannerShowsArrangedAd() throws Exception {
        // Any non-null object counts as an arranged ad for the banner request.
        MobileAds.arrangedAd = new Object();
        MainActivity activity = start();
        ViewGroup bottom = activity.findViewById(R.id.bottomAdView);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The banner's ad view is expected to be the first child of the banner's container.
        assertTrue(((ViewGroup) bottom.findViewById(R.id.containerId)).getChildAt(0) instanceof BaseAdView);
        // outside the EU, the request asks for personalised ads (no "npa" flag)
        assertNull(((BaseAdView) ((ViewGroup) bottom.findViewById(R.id.containerId)).getChildAt(0)).getRequest()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void sectionListsAdRowShowsNothingOnNoFill() throws Exception {
        // the list asks its slot's ad only when the network is up, which the app may read once installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup[] row = new ViewGroup[1];
        // The predicate stores the row it finds, so the later check reads the same row; the
        // assertion fails if no ad row is laid out in time.
        assertTrue("the list shows its ad row", AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> (row[0] = adRow(activity)) != null));
        // Idles longer so the slot's request can end in no fill before the container's visibility
        // is checked.
        AppTests.idle(8);
        assertEquals(View.GONE, row[0].findViewById(R.id.ll_parent).getVisibility());
    }

    @Test
    public void sectionListsAdRowShowsArrangedAd() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MobileAds.arrangedAd = new Object();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is looked up again on each pass, so it is found as soon as the list lays it out
        // and binds the arranged ad.
        assertTrue("the ad row shows the arranged ad", AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> {
            ViewGroup row = adRow(activity);
            ViewGroup container = row == null ? null : row.findViewById(R.id.ll_parent);
            return container != null && container.getVisibility() == View.VISIBLE
                    && container.getChildCount() > 0 && container.getChildAt(0) instanceof BaseAdView;
        }));
    }

    @Test
    public void stickyAdShowsAnAdArrivingWhileTheTopAdRowIsOffScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = start();
        BaseListFragment home = null;
        // A breadth-first walk over the fragment tree that picks the shown BaseListFragment whose
        // list has more than 30 rows; fragments that are not picked have their child fragments
        // queued only if they are added.
        java.util.ArrayDeque<Fragment> fragments = new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (home == null && !fragments.isEmpty()) {
            Fragment f = fragments.poll();
            if (f instanceof BaseListFragment && f.getView().isShown()
                    && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 30) home = (BaseListFragment) f;
            else if (f.isAdded()) fragments.addAll(f.getChildFragmentManager().getFragments());
        }
        // scroll past the top ad row, then the ad arrives when the list reloads its config
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        // Scrolling to the last row moves the ad row, the list's second row, off screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A predicate that never holds just runs the idle loop up to its limit, letting the scroll
        // settle.
        AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> false);
        // The ad is arranged only after the scroll, so the one that arrives on reload finds the
        // top ad row off screen.
        MobileAds.arrangedAd = new Object();
        home.getMasterFeedManager().loadFeed(home);
        ViewGroup sticky = home.getView().findViewById(R.id.stickyAdView);
        assertTrue(AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> sticky.getVisibility() == View.VISIBLE && sticky.getChildAt(0) instanceof BaseAdView));
    }

    /** The row of the visible home list that holds an ad slot (the ad list row layout). */
    private static ViewGroup adRow(MainActivity activity) {
        // Searches breadth-first from the view pager and returns the parent of the first ad250
        // view found, or null if no ad row has been laid out yet.
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        if (pager == null) return null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(pager);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v.getId() == R.id.ad250 && v.getParent() instanceof ViewGroup) return (ViewGroup) v.getParent();
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    @Test
    public void backOnHomeShowsTheExitDialogWithItsAd() throws Exception {
        MobileAds.arrangedAd = new Object();
        MainActivity activity = start();
        // On the home screen, back is expected to open the exit dialog instead of finishing the
        // activity.
        activity.onBackPressed();
        assertFalse("the exit dialog keeps the app open", activity.isFinishing());
        ViewGroup ad = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adView);
        // The dialog's ad slot fills asynchronously, so the check waits for the ad view to be
        // added.
        assertTrue(AppTests.idleUntil(() -> ad.getChildCount() > 0 && ad.getChildAt(0) instanceof BaseAdView, 20));
    }

    @Test
    public void interstitialLoadsAfterTheScreenCountAndShowsOnTheNextScreen() throws Exception {
        boolean[] shown = {false};
        // Overriding show records the call, so the test sees when the interstitial would be
        // displayed.
        MobileAds.arrangedAd = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown[0] = true;
            }
        };
        MainActivity activity = start();
        // each screen the user opens checks the interstitial: the second passes the screen count
        // and loads the ad, the third shows it
        InterstitialAdManager.triggerAdCheck(activity, "Home");
        // With a screen count of 1, the second check passes the count and starts loading the ad.
        InterstitialAdManager.triggerAdCheck(activity, "Home");
        // Lets the load finish, so the ad is ready when the next check runs.
        idle();
        assertFalse(shown[0]);
        InterstitialAdManager.triggerAdCheck(activity, "Home");
        // The third check shows the loaded ad right away, so no idling is needed before the
        // assertion.
        assertTrue(shown[0]);
    }

    @Test
    public void fullPageAdPageShowsItsSlotsAd() throws Exception {
        start();
        // Opens the article full-page ad screen; its slot answers with the native item that setup
        // wrote.
        FragmentContentActivity page = AppTests.openScreen(new Bundle(), "full_size_article_ad", 0);
        ViewGroup container = page.findViewById(R.id.ctnParentView);
        assertTrue(AppTests.idleUntil(() -> container.getChildCount() > 0, 40));
    }

    @Test
    public void fullPageAdPageShowsItsSlotsParallaxAd() throws Exception {
        ActivityController<FragmentContentActivity> page = fullPageAd("{\"type\":\"parallax\",\"title\":\"Glide\"}", R.id.ll_ctn_parallex);
        // Reads the window's private scroll-listener list by reflection and records its size
        // before the pause and resume.
        Object scrollListeners = ReflectionHelpers.getField(page.get().getWindow().getDecorView().getViewTreeObserver(), "mOnScrollChangedListeners");
        int listeners = ReflectionHelpers.callInstanceMethod(scrollListeners, "size");
        // the page commits its ad again each time it resumes; the dropped child's scroll listeners leave the window
        page.pause().resume();
        // After resuming, the recommitted ad has replaced the old one, so the container holds
        // exactly one child.
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.ll_ctn_parallex)).getChildCount());
        // An unchanged listener count shows the replaced child took its scroll listeners with it.
        assertEquals(listeners, (int) ReflectionHelpers.callInstanceMethod(scrollListeners, "size"));
    }

    @Test
    public void fullPageAdPageShowsItsSlotsSurveyAd() throws Exception {
        // The survey item only needs to appear; the helper's own assertion does the check.
        fullPageAd("{\"type\":\"survey\",\"dataType\":1,\"answers\":[{\"title\":\"Yes\"}]}", R.id.ll_ctn_survey);
    }

    @Test
    public void fullPagePhotoAdShowsItsWebPage() throws Exception {
        start();
        FragmentContentActivity page = AppTests.openScreen(new Bundle(), "full_size_photo_ad", 0);
        WebView web = page.findViewById(R.id.embedWebView);
        // Passes once the web view is visible and its last loaded URL is the photo ad's configured
        // page.
        assertTrue(AppTests.idleUntil(() -> web.getVisibility() == View.VISIBLE
                && "http://127.0.0.1:8089/ad/page.html".equals(shadowOf(web).getLastLoadedUrl()), 40));
    }

    /** Has the full-page ad page's slot answer with the given item, opens the page and waits until the ad view of the given id shows it. */
    private static ActivityController<FragmentContentActivity> fullPageAd(String item, int adViewId) throws Exception {
        // Replaces the slot's answer with a paid list of one item, which the server serves on the
        // next request.
        AppTests.write(new File(feedFolder, "colombia/41001.json"), "{\"paid\":[" + item + "]}");
        // The finally block writes the slot's usual answer back even when the wait fails, so later
        // tests see the default native item.
        try {
            start();
            ActivityController<FragmentContentActivity> page = Robolectric.buildActivity(FragmentContentActivity.class,
                    FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), new Bundle(), "full_size_article_ad", 0)).setup();
            assertTrue(AppTests.idleUntilLaidOut(page.get().getWindow().getDecorView(), () -> page.get().findViewById(adViewId) != null
                    && ((ViewGroup) page.get().findViewById(adViewId)).getChildCount() > 0, 40));
            return page;
        } finally {
            AppTests.writeColombiaAd(feedFolder, "41001", "Fly home for less", "Air");
        }
    }

    private static MainActivity start() throws Exception {
        // setup drives the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws Exception {
        AppTests.idle(20);
    }
}
