/*
 * Drives MainActivity's home screen under Robolectric against feeds served from a temporary folder
 * on port 8089, the port that the feeds' own URLs name. The folder is filled with the sample feeds
 * once for the class and again before each test. A test rewrites root.json or a section feed, then
 * calls start, which builds a new activity and idles until a condition holds. Conditions are read
 * from the home view pager's current page through shownText, visibleList and isCurrentPage. The
 * tap, tab, row and find helpers reach views and fragments by position, text or type, and assume
 * start has already set the activity.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.read;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.newslist.NewsListFragment;
import com.ixvevel.np.shared.sections.reorder.ReorderFragment;
import com.ixvevel.np.shared.sections.reorder.ReorderSectionAdapter;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.ui.PrefsHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalFeedServer;

/** The home screen and its section lists, from the app's start, on feeds this test serves at the app's URLs. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * A class rule, so the folder outlives each test and the static server keeps serving it.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;
    /**
     * Replaced by every start; the instance helpers read it, so they need start to have run first.
     */
    private MainActivity activity;

    /** The application asks for the region as it is created, so the server is up before. */
    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts from the sample feeds. */
    @Before
    public void resetFeeds() throws Exception {
        // Undoes an earlier test's rewrites and deletions of the sample files.
        AppTests.copySampleFeeds(feeds);
    }

    @Test
    public void bottomBarShowsPinnedSectionsAndOpensTheTappedOnesList() throws Exception {
        String root = read(new File(feeds, "root.json"));
        // Replacing Top Stories' name with a complete Sports object, followed by a reopened Top
        // Stories object, inserts Sports just before it; Sports is pinned "bottom", and the test
        // expects it at R.id.second_section.
        write(new File(feeds, "root.json"), root.replace("\"name\": \"Top Stories\"", "\"name\": \"Sports\", \"uid\": \"Sports-Btm-01\", \"tn\": \"news\","
                + " \"pin\": \"bottom\", \"defaulturl\": \"http://127.0.0.1:8089/section/sports.json\"}, {\"name\": \"Top Stories\""));
        // A single page (page 1 of 1) holding one story.
        write(new File(feeds, "section/sports.json"), feed("1", "1", "9201", "Sports section story"));
        start(() -> shownText("Local server is up") != null);
        View sports = activity.findViewById(R.id.second_section);
        assertEquals(View.VISIBLE, sports.getVisibility());
        // shownText searches only the pager's current page, so the sports story must not be there
        // before the tap.
        assertNull(shownText("Sports section story"));

        sports.performClick();
        assertTrue(idleUntil(() -> shownText("Sports section story") != null));
    }

    @Test
    public void sectionListPullToRefreshReplacesItsPageWithTheFeedsNewItems() throws Exception {
        start(() -> shownText("Second sample story") != null);
        // The count before refresh, to show later that the page was replaced rather than added to.
        RecyclerView list = visibleList().getView().findViewById(R.id.recyclerView);
        int count = list.getAdapter().getItemCount();
        String top = read(new File(feeds, "section/top.json"));
        write(new File(feeds, "section/top.json"), top.replace("Second sample story", "Fresh story after refresh"));

        // Calls the list's refresh handler directly instead of performing a pull gesture.
        visibleList().onRefresh();
        assertTrue(idleUntil(() -> shownText("Fresh story after refresh") != null));
        assertNull(shownText("Second sample story"));
        // An unchanged item count, with the old story gone, means the page was replaced rather
        // than appended.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void sectionListThatFailsToLoadShowsItsErrorViewAndRetryReloadsIt() throws Exception {
        // With the file gone, the top section's request finds nothing, and start waits for that
        // list's error view.
        new File(feeds, "section/top.json").delete();
        start(() -> visibleList() != null && visibleList().getView().findViewById(R.id.networkErrorView).getVisibility() == View.VISIBLE);
        View error = visibleList().getView().findViewById(R.id.networkErrorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.retryButton).getVisibility());
        assertNull(shownText("Local server is up"));

        // The feed is restored before the retry, so the retry can succeed.
        AppTests.copySampleFeeds(feeds);
        // Retry asks the network state, which a device grants to the app at install.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        error.findViewById(R.id.retryButton).performClick();
        assertTrue(idleUntil(() -> shownText("Local server is up") != null));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void tappedTabShowsItsSectionsList() throws Exception {
        start(() -> shownText("Local server is up") != null);
        assertNull(shownText("World news sample"));

        // The second tab.
        tab(1).performClick();
        assertTrue(idleUntil(() -> shownText("World news sample") != null));
    }

    /** The last tab browses all sections; a section with sub-sections opens their list. */
    @Test
    public void moreTabListsTheSectionsAndOpensASectionsSubSections() throws Exception {
        String root = read(new File(feeds, "root.json"));
        // Closes the World item after its URL and opens a States item with a sectionurl; the
        // original text that followed the URL now closes States instead.
        write(new File(feeds, "root.json"), root.replace("world.json\"", "world.json\"}, {\"name\": \"States\", \"uid\": \"states\", \"tn\": \"news\","
                + " \"sectionurl\": \"http://127.0.0.1:8089/section/states.json\""));
        write(new File(feeds, "section/states.json"), "{\"items\": [{\"name\": \"Kerala\", \"uid\": \"kerala\", \"tn\": \"news\"}]}");
        start(() -> shownText("Local server is up") != null);

        // The last tab's index is the count minus one.
        tab(((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() - 1).performClick();
        assertTrue(idleUntil(() -> shownText("World") != null && shownText("States") != null));
        // The text's parent is taken as the row; tap casts the row's parent to RecyclerView, so
        // the text must sit directly in a list row.
        tap((View) shownText("States").getParent());
        assertTrue(idleUntil(() -> shownText("Kerala") != null));
        // World's absence shows that the sub-section list replaced the section list.
        assertNull(shownText("World"));
    }

    /** A movie reviews section shows its feed's reviews in its own list variant under its tab. */
    @Test
    public void movieReviewsSectionShowsItsFeedUnderItsTab() throws Exception {
        String root = read(new File(feeds, "root.json"));
        // Inserts a Reviews section of type "movie reviews" after World, in the same way as the
        // States insert above.
        write(new File(feeds, "root.json"), root.replace("world.json\"", "world.json\"}, {\"name\": \"Reviews\", \"uid\": \"reviews\", \"tn\": \"movie reviews\","
                + " \"isNavigationEnabled\": \"1\", \"defaulturl\": \"http://127.0.0.1:8089/section/reviews.json\""));
        // feed writes "tn":"news" with no spaces, which is the exact text replaced here to retype
        // its item.
        write(new File(feeds, "section/reviews.json"), feed("1", "1", "9501", "Movie review story").replace("\"tn\":\"news\"", "\"tn\":\"movie reviews\""));
        start(() -> shownText("Local server is up") != null);

        // The inserted section is expected at tab index 2.
        tab(2).performClick();
        assertTrue(idleUntil(() -> shownText("Movie review story") != null));
    }

    @Test
    public void reorderedSectionsAreSavedAndShownOnTheNextStart() throws Exception {
        start(() -> shownText("Local server is up") != null);
        activity.findViewById(R.id.section_add).performClick();
        // Robolectric records the started intent without launching it, so the test builds the
        // reorder activity from that intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FragmentContentActivity reorderScreen = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        // Advances the main looper's clock by 500 ms, running the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ReorderFragment reorder = find(reorderScreen.getSupportFragmentManager(), ReorderFragment.class);
        RecyclerView rows = reorder.getView().findViewById(R.id.recyclerView);
        // Lays the list out so that row can find its children.
        AppTests.layOut(rows);
        int world = rows.getChildAdapterPosition(row(rows, "World"));
        int top = rows.getChildAdapterPosition(row(rows, "Top Stories"));
        // The list's adapter is made of parts; only the ReorderSectionAdapter part gets the move
        // of World into Top Stories' position.
        for (NetworkRecyclerAdapter part : ((BaseDetailAdapter) rows.getAdapter()).getAdapters()) {
            if (part instanceof ReorderSectionAdapter) ((ReorderSectionAdapter) part).onItemMove(world, top);
        }
        // Leaving the reorder screen is where the order must be stored; the next start reads it
        // back, which the tab assertions below check.
        reorderScreen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        start(() -> shownText("Local server is up") != null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("World", tabs.getTabAt(0).getText().toString());
        assertEquals("Top Stories", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void briefsSectionShowsChipsAndTheChosenChipsBriefsInItsPager() throws Exception {
        String root = read(new File(feeds, "root.json"));
        // replaceFirst takes a regex, so the bracket is escaped; Briefs becomes the first entry of
        // the first "items" array, and therefore the first tab.
        write(new File(feeds, "root.json"), root.replaceFirst("\"items\": \\[", "\"items\": [{\"name\": \"Briefs\", \"uid\": \"briefs\", \"tn\": \"brief\","
                + " \"isNavigationEnabled\": \"1\", \"sectionurl\": \"http://127.0.0.1:8089/brief/chips.json\"},"));
        // Two chips; All is marked as the default, so its briefs load first.
        write(new File(feeds, "brief/chips.json"), "{\"items\": [{\"name\": \"All\", \"uid\": \"all\", \"is_default\": \"1\", \"defaulturl\": \"http://127.0.0.1:8089/brief/all.json\"},"
                + " {\"name\": \"Sports\", \"uid\": \"sports\", \"defaulturl\": \"http://127.0.0.1:8089/brief/sports.json\"}]}");
        // Two briefs, so the pager has a next page to swipe to.
        write(new File(feeds, "brief/all.json"), "{\"items\": [{\"id\": \"3001\", \"tn\": \"news\", \"hl\": \"Brief for all\", \"syn\": \"Short.\"},"
                + " {\"id\": \"3003\", \"tn\": \"news\", \"hl\": \"Next brief\", \"syn\": \"Short.\"}]}");
        write(new File(feeds, "brief/sports.json"), "{\"items\": [{\"id\": \"3002\", \"tn\": \"news\", \"hl\": \"Sports brief\", \"syn\": \"Short.\"}]}");
        // the swipe below needs both briefs in the pager and the pager laid out
        start(() -> {
            ViewPager pager = activity.findViewById(R.id.briefPager);
            // The swipe coordinates need a laid-out pager (width above 0) with at least two pages,
            // showing the first brief.
            return pager != null && pager.getWidth() > 0 && pager.getAdapter() != null && pager.getAdapter().getCount() > 1
                    && shownCard(pager, 0, "Brief for all");
        });
        assertEquals("Briefs", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        assertNotNull(shownText("Brief for all"));

        // A swipe turns to the next brief; the round icon then takes the reader back to the first.
        ViewPager briefs = activity.findViewById(R.id.briefPager);
        long now = SystemClock.uptimeMillis();
        // A drag from x 900 to x 100 at y 500 in 100-pixel steps, with event times rising from
        // now+200 to now+900 and the up event at now+1000; moving leftwards turns to the next
        // page.
        briefs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 500, 0));
        for (int x = 800; x >= 100; x -= 100) {
            briefs.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000 - x, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        briefs.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(idleUntil(() -> shownCard(briefs, 1, "Next brief")));
        activity.findViewById(R.id.circleImage).performClick();
        assertTrue(idleUntil(() -> shownCard(briefs, 0, "Brief for all")));

        // The chip is found by its text on the current page and clicked directly.
        shownText("Sports").performClick();
        assertTrue(idleUntil(() -> shownText("Sports brief") != null));
    }

    /** The business section shows the market data header above its stories; its commodity tab switches the quotes to commodities. */
    @Test
    public void businessSectionShowsMarketHeaderAndItsStories() throws Exception {
        start(() -> shownText("Local server is up") != null);
        tab("Business").performClick();
        assertTrue(idleUntil(() -> shownText("SENSEX") != null && shownText("Rupee steady against dollar") != null));
        assertNotNull(shownText("Markets close higher"));
        // Commodity quotes must be absent until the commodity view is clicked.
        assertNull(shownText("Gold"));

        visibleList().getView().findViewById(R.id.commodityView).performClick();
        // Gold appears and SENSEX disappears together, so the quotes were switched rather than
        // added.
        assertTrue(idleUntil(() -> shownText("Gold") != null && shownText("SENSEX") == null));
    }

    /** A video widget among a section's stories shows its videos. */
    @Test
    public void sectionListShowsAVideoWidgetsVideos() throws Exception {
        String top = read(new File(feeds, "section/top.json"));
        // Inserts a video widget item just before the item with id 1002 in the top section's feed.
        write(new File(feeds, "section/top.json"), top.replace("{\"id\": \"1002\"", "{\"id\": \"1010\", \"tn\": \"videopreview_inline\", \"hl\": \"Videos\","
                + " \"videodata\": {\"name\": \"Top videos\"}, \"videodataitems\": {\"items\": [{\"id\": \"2001\", \"hl\": \"Widget video\", \"eid\": \"e1\"}]}},"
                + " {\"id\": \"1002\""));
        start(() -> shownText("Widget video") != null);
        assertNotNull(shownText("Widget video"));
    }

    /** The sample sections of the list variants that the section types name each show their feed's items under their tab. */
    @Test
    public void listVariantSectionsShowTheirItems() throws Exception {
        start(() -> shownText("Local server is up") != null);
        // Pairs of a tab name and a text expected on that tab's list.
        String[][] shows = {{"Top News", "Top news second story"}, {"Apps", "Cricket Scores"}};
        for (String[] tabAndText : shows) {
            tab(tabAndText[0]).performClick();
            // The tab name is the failure message, so a timeout names the tab that failed.
            assertTrue(tabAndText[0], idleUntil(() -> shownText(tabAndText[1]) != null));
        }
        // Selective news asks for the sections to follow first, then lists their news.
        tab("My News").performClick();
        // The chooser must list the sections before Cricket can be picked.
        assertTrue(idleUntil(() -> shownText("Movies") != null));
        shownText("Cricket").performClick();
        assertTrue(idleUntil(() -> shownText("More of your news") != null));
    }

    /** The recommended list is offered to a reader outside the EU once the sessions the root feed asks for (one in the sample) have passed. */
    @Test
    public void recommendedSectionShowsItsItemsAfterTheRootFeedsSessionCount() throws Exception {
        // commit writes synchronously, so these values are stored before start builds the
        // activity.
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("key_is_in_euro_region", false)
                .putString("keyRecommendCountLimit", "1::20").putInt("keyRecommendEnableSessionCount", 1).commit();
        start(() -> shownText("Local server is up") != null);
        tab("For You").performClick();
        assertTrue(idleUntil(() -> shownText("Another pick for you") != null));
    }

    /** A finger's tap on a list row (lists take taps through a touch listener). */
    private static void tap(View row) {
        // Fails with ClassCastException unless the row is a direct child of a RecyclerView.
        RecyclerView list = (RecyclerView) row.getParent();
        // The row's left and top are relative to the list, so this centre point is in the list's
        // coordinates, as the list's touch events need.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point with no move between them, 50 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Whether the pager's current card is the given one and shows the text (a card is laid out at its position). */
    private static boolean shownCard(ViewPager pager, int position, String text) {
        // Checking the current item in the loop condition returns false at once when another page
        // is current; with width 1080, the card for position 1 must start at left 1080.
        for (int i = 0; pager.getCurrentItem() == position && i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (card.getLeft() == position * pager.getWidth() && AppTests.shownText(card, text) != null) return true;
        }
        return false;
    }

    private View tab(int index) {
        // The click goes to the parent of the tab's custom view; a tab without a custom view
        // throws here.
        return (View) ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).getCustomView().getParent();
    }

    private View tab(String name) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a null tab text into "null", so the comparison does not throw.
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) return tab(i);
        }
        throw new AssertionError("no tab " + name);
    }

    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only laid-out children are searched, so a row scrolled off screen counts as missing.
            if (AppTests.shownText(rows.getChildAt(i), title) != null) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private void start(BooleanSupplier shown) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait's result is dropped; each test asserts on what it needs afterwards.
        idleUntil(shown);
    }

    /** Lets the looper and the network threads run, laying the screen out as a phone would, until the screen shows what is awaited. */
    private boolean idleUntil(BooleanSupplier shown) throws Exception {
        return AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), shown);
    }

    private NewsListFragment visibleList() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        HomePagerFragment home = find(activity.getSupportFragmentManager(), HomePagerFragment.class);
        // Returns null until the home pager fragment exists, so polling conditions can call this
        // early.
        if (home == null) return null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // A section's list must have its view directly in the pager, at the current page's
            // offset.
            if (f instanceof NewsListFragment && f.getView() != null && f.getView().getParent() == pager
                    && isCurrentPage(pager, f.getView())) {
                return (NewsListFragment) f;
            }
        }
        return null;
    }

    /** The pager's current page (a tab's page is laid out at its position; the pager scrolls there as it draws). */
    private static boolean isCurrentPage(ViewPager pager, View page) {
        // With width 1080, a page margin of 0 and current item 2, the page must start at left
        // 2160.
        return page.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        // Depth-first: each fragment is checked before its own children, and earlier fragments
        // before later ones.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            F child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private TextView shownText(String text) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View page = null;
        // If several children sit at the current offset, the last one wins; page stays null when
        // there is no pager or no match, and that null is passed on to AppTests.shownText.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (isCurrentPage(pager, pager.getChildAt(i))) page = pager.getChildAt(i);
        }
        return AppTests.shownText(page, text);
    }

    private static String feed(String page, String pages, String id, String headline) {
        // page goes into cp and pages into tp, pp is fixed at "10", and the item's type is written
        // exactly as "tn":"news".
        return "{\"pg\":{\"cp\":\"" + page + "\",\"pp\":\"10\",\"tp\":\"" + pages + "\"},\"items\":[{\"id\":\"" + id
                + "\",\"tn\":\"news\",\"hl\":\"" + headline + "\",\"dl\":\"14 Dec 2026 10:00:00\",\"sd\":\"local\"}]}";
    }
}
