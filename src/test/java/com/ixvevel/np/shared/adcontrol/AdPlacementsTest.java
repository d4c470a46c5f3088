/*
 * Exercises ad placements beyond single slots: a bottom banner that backfills from a second
 * network, a Colombia card inside the home list, a floating MREC-plus that shows once the list's
 * MREC row scrolls away, and an advertorial inserted into the detail pager. Setup writes one ad
 * config into the root feed, serves canned Colombia ads for the two slot codes, and rewrites the
 * home section feed so rows 1 and 2 are ad slots followed by thirty extra stories. Tests drive
 * MainActivity and poll with idleUntilDrawn, which lays out and draws on every round, and locate
 * views with find's breadth-first walk of the view tree.
 */
package com.ixvevel.np.shared.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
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
import java.util.ArrayDeque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import localserver.LocalFeedServer;

/** The placements that the root feed's ad config adds beside the plain slots: bottom banner backfill and MREC-plus. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void serveFeedsWithAdConfig() throws Exception {
        File feeds = tmp.getRoot();
        AppTests.copySampleFeeds(feeds);
        // advertorialModel caps the advertorial at 2 per session and 5 per day; mrecPlusModel has
        // its own ad code, names the slot it covers by joining section "others" and slot
        // "atf_list_mrec" with a dash, and has a start and end that the run time falls between.
        AppTests.putInRootFeed(feeds, "ad_data", new JSONObject()
                .put("advertorialModel", new JSONObject().put("enabled", "true").put("sessionCap", "2").put("dayCap", "5"))
                .put("mrecPlusModel", new JSONObject().put("adCode", "/1/mrecplus").put("slots", "others-atf_list_mrec")
                        .put("start", "January 01, 2020 12:00 AM").put("end", "December 31, 2099 11:59 PM"))
                .put("sections", new JSONObject().put("others", new JSONObject()
                        // the bottom banner: a big Ad Manager banner first, then the Colombia slot as backfill
                        .put("fbn", new JSONObject().put("primaryAdType", "ad_dfp100").put("primaryAdCode", "/1/bottom")
                                .put("secondaryAdType", "ad_ctn").put("secondaryAdCode", "42001"))
                        .put("atf_list_mrec", new JSONObject().put("primaryAdType", "ad_dfp").put("primaryAdCode", "/1/mrec"))
                        .put("ctn_list", new JSONObject().put("primaryAdType", "ad_ctn").put("primaryAdCode", "43001")))));
        // Canned Colombia answers for the slot codes used below, 42001 for the banner backfill and
        // 43001 for the list slot; the tests search the screen for these headlines.
        AppTests.writeColombiaAd(feeds, "42001", "Fly home for less", "Air");
        AppTests.writeColombiaAd(feeds, "43001", "Sponsored pick", "Shop");
        // the home list: ad slots as second (MREC) and third (Colombia) rows, and enough stories to scroll them off screen
        File top = new File(feeds, "section/top.json");
        // JSONArray.put(index, value) replaces the entry, so the sample feed's second and third
        // rows are overwritten by the ad slots, not pushed down.
        JSONObject topFeed = new JSONObject(AppTests.read(top));
        topFeed.getJSONArray("items").put(1, new JSONObject().put("tn", "ad").put("adsec", "home").put("adcode", "atf_list_mrec"))
                .put(2, new JSONObject().put("tn", "ad").put("adsec", "home").put("adcode", "ctn_list"));
        // The advertorial item's id 9901 is the UID the last test expects right after the opened
        // story.
        topFeed.put("advertorialItem", new JSONObject().put("id", "9901").put("tn", "news").put("hl", "Partner story"));
        // Ids run "200" to "2029" ("20" + i, e.g. "205" for i = 5); thirty extra rows make the
        // list long enough to scroll the ad rows off screen.
        for (int i = 0; i < 30; i++) topFeed.getJSONArray("items").put(new JSONObject().put("id", "20" + i).put("tn", "news").put("hl", "Story " + i));
        AppTests.write(top, topFeed.toString());
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noArrangedAd() {
        MobileAds.arrangedAd = null;
    }

    /** No fill from Ad Manager: the bottom banner backfills with the Colombia slot's ad. */
    @Test
    public void bottomBannerBackfillsWithColombiaAdOnNoFill() throws Exception {
        // arrangedAd stays null here, so the Ad Manager primary never fills and only the Colombia
        // backfill can put "Fly home for less" into the banner.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bottom = activity.findViewById(R.id.bottomAdView);
        assertTrue(idleUntilDrawn(activity, () -> bottom.getVisibility() == View.VISIBLE
                && find(bottom, v -> v instanceof TextView && "Fly home for less".contentEquals(((TextView) v).getText())) != null));
    }

    /** A list slot of the Colombia network shows its sponsored card. */
    @Test
    public void sectionListsColombiaSlotShowsItsSponsoredCard() throws Exception {
        // Granted before the activity is built, so the list's ad slots can read the network state
        // from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isShown keeps the match to a card actually on screen, not one in a page or row that is
        // hidden.
        assertTrue(idleUntilDrawn(activity, () -> find(activity.findViewById(R.id.contentView), v -> v instanceof TextView
                && v.isShown() && "Sponsored pick".contentEquals(((TextView) v).getText())) != null));
    }

    /** The list's slot is MREC-plus: once it scrolls off screen, the floating MREC-plus shows its ad. */
    @Test
    public void mrecPlusShowsItsAdOnceTheListsSlotScrollsOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Arranged so the MREC-plus request fills and its ad view is added.
        MobileAds.arrangedAd = new Object();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda hand the found list out, since a captured local must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // The home list is the shown RecyclerView whose adapter holds more than 30 items, which
        // only the thirty appended stories plus the sample rows reach.
        assertTrue(idleUntilDrawn(activity, () -> (list[0] = (RecyclerView) find(activity.findViewById(R.id.contentView),
                v -> v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null
                        && ((RecyclerView) v).getAdapter().getItemCount() > 30)) != null));
        // Scrolling to the last item takes the MREC row at position 1 off screen, the event that
        // brings up MREC-plus.
        list[0].scrollToPosition(list[0].getAdapter().getItemCount() - 1);
        View mrec = activity.findViewById(R.id.mrecPlusView);
        assertTrue(idleUntilDrawn(activity, () -> mrec.getVisibility() == View.VISIBLE
                && ((ViewGroup) mrec.findViewById(R.id.adParentView)).getChildAt(0) instanceof BaseAdView));
    }

    /** The section feed's advertorial follows the story the reader opens, in the detail pager. */
    @Test
    public void openedStoryIsFollowedByTheSectionsAdvertorial() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] story = new View[1];
        // The row to tap is the sample story headed "Local server is up", expected below to be UID
        // 1001.
        assertTrue(idleUntilDrawn(activity, () -> (story[0] = find(activity.findViewById(R.id.contentView), v -> v instanceof TextView
                && v.isShown() && "Local server is up".contentEquals(((TextView) v).getText()))) != null));
        View row = story[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        int[] at = new int[2];
        // Window coordinates of the row; the touch lands 10 pixels in from its top-left corner.
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down and up pair sent through the root view goes the way a real tap goes, so the
        // list's own touch handling opens the story.
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        // The up comes 50 ms after the down, well inside the platform's long-press timeout, so it
        // counts as a tap.
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        // The detail screen is not run; its intent is read from the shadow and the pager data
        // fetched through the floatingArgsIdentifier extra.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Raw casts treat the first DetailSection's first item list as the list of NewsItem2 the
        // pager shows.
        List<NewsItem2> items = (List) ((List<DetailSection>) FloatingArgs.retrieve(detail.getIntExtra("floatingArgsIdentifier", -1))).get(0).itemLists.get(0);
        // findFirst().get() throws if no item has UID 1001, which fails the test.
        int opened = items.indexOf(items.stream().filter(i -> "1001".equals(i.getUID())).findFirst().get());
        // With the advertorial inserted, the item after the opened story has UID 9901.
        assertEquals("9901", items.get(opened + 1).getUID());
    }

    /**
     * Breadth-first from root over every descendant, returning the first match or null; hidden
     * views are visited too, so callers add isShown when they need a visible one.
     */
    private static View find(View root, Predicate<View> match) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (match.test(v)) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    /** Idles, laying out and drawing the screen as a device does each frame (view animations start when drawn). */
    private static boolean idleUntilDrawn(MainActivity activity, BooleanSupplier shown) throws Exception {
        // The canvas is made once and reused by every polling round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Each round lays out the decor view, draws it, then tests the condition; false after the
        // 60 limit fails the caller's assert.
        return AppTests.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            AppTests.layOut(root);
            root.draw(canvas);
            return shown.getAsBoolean();
        }, 60);
    }
}
