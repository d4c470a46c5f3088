/*
 * Drives the home screen's navigation drawer against a local feed server whose navigation feed
 * gains a top menu entry. Helpers find the drawer fragment inside the home fragment and open the
 * drawer through the toolbar's navigation button. They lay out its list until a given text appears
 * and tap a row with synthetic touch events. Two tests follow a tapped entry's deep link out of
 * MainActivity, one of them through DeeplinkFragmentActivity into the live TV screen. The third
 * test flips the theme toggle and checks the saved choice and the rebuilt activity's background
 * color.
 */
package com.ixvevel.np.shared.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.exitad.LiveTvFragment;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import localserver.LocalFeedServer;

/** The home screen's navigation drawer: its menu entries from the navigation feed, and its theme toggle. */
@RunWith(RobolectricTestRunner.class)
public class LangNavigationFragmentTest {

    /**
     * The folder is created once for the class and removed after its last test.
     */
    @org.junit.ClassRule
    public static org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();
    private static LocalFeedServer server;

    /** The sample feeds, with a top menu in the navigation feed: one icon, live TV. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The top menu is spliced in just before the drawerMenu key, so the feed keeps its drawer
        // entries and gains one LiveTV item whose link has type nptv.
        AppTests.edit(new File(feeds, "nav.json"), "\"drawerMenu\"", "\"topMenu\": [{\"mcode\": \"LiveTV\", "
                + "\"text\": \"Live TV\", \"dl\": \"newsapp://open-$|$-type=nptv-$|$-id=livetv\", \"order\": \"1\"}], \"drawerMenu\"");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Every helper and test waits the same fixed number of steps through AppTests.idle.
     */
    private static void idle() throws InterruptedException {
        AppTests.idle(20);
    }

    private static LangNavigationFragment drawerOf(MainActivity activity) {
        // The drawer is a child fragment of the home fragment in contentView, so it is looked up
        // through that fragment's child manager, not the activity's.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertNotNull("the home screen", home);
        // Gives null when drawerFragment holds nothing, which the callers assert against.
        return (LangNavigationFragment) home.getChildFragmentManager().findFragmentById(R.id.drawerFragment);
    }

    /** Opens the drawer with the toolbar's navigation button (checking that it is there and opens the drawer) and waits for the texts that show the given text in its list. */
    private static ArrayList<View> openDrawerAndFind(MainActivity activity, String text) throws InterruptedException {
        idle();
        LangNavigationFragment drawer = drawerOf(activity);
        assertNotNull("the drawer is on the home screen", drawer);
        View home = drawer.getParentFragment().getView();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertNotNull("the toolbar shows the drawer button", toolbar.getNavigationIcon());
        // The navigation button has no id to look up, so it is found as the ImageButton whose
        // drawable is the very same object as the toolbar's navigation icon. If several matched,
        // the last one would win.
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) button = child;
        }
        assertNotNull("the drawer button is in the toolbar", button);
        button.performClick();
        // The drawer slides in on animation frames, which Robolectric does not draw: each idle step scrolls it on.
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        assertTrue("a click on it opens the drawer", AppTests.idleUntil(() -> {
            // Each check advances the drawer's scroller by one step before asking whether it is
            // open.
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        }, 40));
        RecyclerView list = drawer.getView().findViewById(R.id.nav_recyclerview);
        ArrayList<View> found = new ArrayList<>();
        AppTests.idleUntil(() -> {
            // Nothing is drawn here, so the list is measured at 1080 wide and at most 1920 tall,
            // then laid out, on every round. Without that layout the RecyclerView has no row views
            // for findViewsWithText to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            // Clearing each round keeps rows matched in an earlier pass from being counted twice.
            found.clear();
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 120);
        return found;
    }

    /** Taps the list row that holds the view. */
    private static void tapRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        RecyclerView list = (RecyclerView) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the row's centre, 50 ms apart, are sent through the list's own dispatch,
        // so the list's touch handling sees the tap as well as the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawerEntryOpensItsLink() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = openDrawerAndFind(activity, "Saved Stories");
        assertEquals("the drawer shows the navigation feed's entry", 1, found.size());
        tapRow(found.get(0));
        // The tapped entry starts DeeplinkFragmentActivity with its link in the deepLink extra.
        // The sample Saved Stories entry's link carries type bookmark.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeeplinkFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("deepLink"), next.getStringExtra("deepLink").contains("type=bookmark"));
    }

    @Test
    public void topMenuIconOpensLiveTvWithItsChannels() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = openDrawerAndFind(activity, "Live TV");
        assertEquals("the drawer shows the top menu's icon", 1, found.size());
        tapRow(found.get(0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The recorded link intent is replayed by hand, and then so is the screen intent that the
        // link opener starts.
        DeeplinkFragmentActivity opener = Robolectric.buildActivity(DeeplinkFragmentActivity.class, link).setup().get();
        assertTrue("the link opens a screen", AppTests.idleUntil(() -> shadowOf(opener).peekNextStartedActivity() != null, 40));
        FragmentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        // The live TV screen is the fragment that FragmentContentActivity puts in contentView.
        Fragment live = screen.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue("the live TV screen", live instanceof LiveTvFragment);
        assertTrue("it lists the channels", AppTests.idleUntil(() -> {
            View root = screen.getWindow().getDecorView();
            // The whole window is laid out each round so the channel list has rows to search.
            AppTests.layOut(root);
            found.clear();
            live.getView().findViewsWithText(found, "Sample News 24", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 40));
    }

    @Test
    public void themeToggleKeepsDarkThemeAndRebuildsScreen() throws Exception {
        // The controller is kept so that, after the toggle, controller.get() gives whatever
        // activity the controller then holds, which the test checks as the rebuilt screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        drawerOf(controller.get()).getView().findViewById(R.id.theme_toggle).performClick();
        idle();
        MainActivity rebuilt = controller.get();
        // The toggle's choice is read back from themeselection, and the 0 passed here is what a
        // missing value reads as.
        assertEquals(1, PrefsHelper.getPreferences(rebuilt).getInt("themeselection", 0));
        int dark = rebuilt.getResources().getColor(R.color.dark_background_list);
        // The cast needs the decor view's background to be a ColorDrawable, and its color must
        // equal dark_background_list from the rebuilt activity's resources.
        assertEquals(dark, ((ColorDrawable) rebuilt.getWindow().getDecorView().getBackground()).getColor());
    }
}
