/*
 * Walks from MainActivity on a 360 by 740 dp xxhdpi screen with native graphics, reaching screens
 * by dispatching touch events to a window instead of calling performClick. Before each touch,
 * reachable checks that the control has a size, fits inside the window and is what the hit test in
 * touched returns at its middle. touch then sends a down and an up at that point, and settle draws
 * the window eight times so moving views advance. opened builds the activity a touch started,
 * passing through DeeplinkFragmentActivity to the screen it leads to. The drawer is opened again
 * before each drawer item.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/**
 * The ways in from the start, by touch, on a phone of 360 by 740 dp: each control that the walk
 * touches has a size, lies on the screen and is the view that the touch reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void eachWayInFromTheStartIsSizedOnTheScreenAndReachedByTouch() throws Exception {
        // This reader has seen the story pages' swipe hint (it runs until a swipe).
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("detail_page_swipe_animation_displayed", true).apply();
        // setup takes the activity through create, start, resume and visible, so the decor view
        // can be laid out and drawn.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = home.getWindow().getDecorView();
        // Waits, with a bound of 80, until the sample story headline is drawn, meaning the home
        // feed has loaded from the local server.
        assertTrue(AppTests.idleUntil(() -> AppTests.drawnText(window, "Local server is up") != null, 80));

        // Touching the headline must open a story page with back, share, WhatsApp share and
        // comment controls.
        touch(window, AppTests.drawnText(window, "Local server is up"));
        reachable(opened(home), R.id.back_icon, R.id.shareIcon, R.id.shareWhatsApp, R.id.addComment);

        // After the World tab is touched, its sample text must be drawn, with a bound of 120.
        touch(window, AppTests.drawnText(window, "World"));
        assertTrue(AppTests.idleUntil(() -> AppTests.drawnText(window, "World news sample") != null, 120));
        // section_add opens the sections screen, whose drag handle and checkbox are checked.
        touch(window, home.findViewById(R.id.section_add));
        reachable(opened(home), R.id.section_drag, R.id.checkbox);
        // The last tab, which browses all sections, comes into view as a finger pulls the tab row.
        TabLayout tabs = home.findViewById(R.id.tabs);
        drag(window, tabs);
        // A tab's view field is the tab's own view, touched at its middle once the drag has
        // brought it on screen.
        touch(window, tabs.getTabAt(tabs.getTabCount() - 1).view);
        // Only the page on screen is searched, so text on off-screen pages the pager keeps doesn't
        // count.
        assertTrue(AppTests.idleUntil(() -> AppTests.drawnText(shownPage(home), "Live TV") != null, 120));
        reachable(window, AppTests.drawnText(shownPage(home), "Live TV"));

        // The toolbar's navigation button must open the drawer before a drawer item is touched.
        touch(window, navigationButton(home.findViewById(R.id.toolbar)));
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.drawerFragment)));
        touch(window, AppTests.drawnText(window, "Login"));
        reachable(opened(home), R.id.ed_userId, R.id.ed_password, R.id.tv_forgotpassword, R.id.tv_signup);
        // Opens the drawer again before the next item.
        touch(window, navigationButton(home.findViewById(R.id.toolbar)));
        touch(window, AppTests.drawnText(window, "Settings"));
        Activity settings = opened(home);
        reachable(settings, R.id.checkboxWifi);
        // The data sharing switch, on at first: off, then on again, which asks for the terms first.
        touch(settings.getWindow().getDecorView(), settings.findViewById(R.id.switch_preference));
        touch(settings.getWindow().getDecorView(), settings.findViewById(R.id.switch_preference));
        // The latest shown dialog is taken as the terms dialog the second toggle raised.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the terms dialog", consent);
        // The dialog has its own window, so its controls are measured against that window's
        // bounds.
        reachable(consent.getWindow(), R.id.crossIcon, R.id.tv_negative, R.id.tv_positive);
        // The next drawer touch goes to the home window again.
        touch(window, navigationButton(home.findViewById(R.id.toolbar)));
        touch(window, AppTests.drawnText(window, "Saved Stories"));
        reachable(opened(home), R.id.tabs);

        // searchIcon and notification_icon sit on the home screen; each opens a screen checked for
        // its search view or manage action.
        touch(window, home.findViewById(R.id.searchIcon));
        reachable(opened(home), R.id.search_view);
        touch(window, home.findViewById(R.id.notification_icon));
        reachable(opened(home), R.id.action_manage_notification);
    }

    /** Asserts, as below, of each control of the screen that the ids name. */
    private static void reachable(Activity screen, int... controls) {
        reachable(screen.getWindow(), controls);
    }

    /** As above, for a window of its own (a dialog's). */
    private static void reachable(Window window, int... controls) {
        // findViewById gives null for an id not in that window, which the view check then fails
        // with assertNotNull.
        for (int id : controls) reachable(window.getDecorView(), window.findViewById(id));
    }

    /** The screen that the activity's last touch opened, through the link activities that route it, laid out on the phone. */
    private static Activity opened(Activity from) throws Exception {
        // Each call takes and removes the next started intent that Robolectric recorded for this
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opens a screen", next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(screen.getWindow().getDecorView());
        // Recurses through DeeplinkFragmentActivity, which hands the link on; the next intent is
        // then read from that new activity.
        return screen instanceof DeeplinkFragmentActivity ? opened(screen) : screen;
    }

    /** Asserts that the control has a size, lies within its window and is the view that a touch on its middle reaches. */
    private static void reachable(View window, View control) {
        assertNotNull(control);
        // Names the control for messages by its id entry, or by its toString when it has no id.
        String name = control.getId() == View.NO_ID ? String.valueOf(control) : control.getResources().getResourceEntryName(control.getId());
        int[] at = new int[2];
        // Window coordinates, the same space the touches are dispatched in.
        control.getLocationInWindow(at);
        assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        // All four edges must lie inside the window: for a 1080 by 2220 px window, say, a 100 px
        // wide control at x 1000 fails.
        assertTrue(name + " lies on the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        // Integer halving: a 101 px wide control at x 0 is hit-tested at x 50.
        View reached = touched(window, at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
        // Also passes when the hit view is inside the control or contains it, as when a touch
        // lands on a child of a composite control or on the list that takes a row's tap.
        assertTrue(name + " takes the touch, not " + reached, reached != null && (reached == control || within(reached, control) || within(control, reached)));
    }

    /** Touches the control's middle with a finger, after the checks above. */
    private static void touch(View window, View control) throws Exception {
        // Fails before touching if the control can't be reached, so a stray tap never sends the
        // walk elsewhere.
        reachable(window, control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Float halves here, unlike the integer ones in reachable; both points fall inside the
        // control.
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched at the decor view, so every layer on the way down can intercept, with the up
        // 50 ms after the down at the same point.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Settles so whatever the touch opened is drawn before the next check.
        settle(window);
    }

    /** The home pager's page on the screen. */
    private static View shownPage(Activity home) {
        // The page on screen is the child whose left edge equals the pager's scroll; this is null
        // if none matches, as mid-scroll.
        ViewPager pager = home.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** Pulls the view's content from its right end to its left with a finger. */
    private static void drag(View window, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Starts 10 px inside the right end and moves left in ten steps of width/11, 20 ms apart:
        // for a 1080 px row at x 0 the finger goes from 1070 to about 88.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() - 10 - step * view.getWidth() / 11f, y, 0));
        }
        // Lifts 10 px from the left at 300 ms, 100 ms after the last move.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, at[0] + 10, y, 0));
        settle(window);
    }

    /** Lets the window's screen run a while, drawing it as a phone does: a drawer or pager moves on as it is drawn. */
    private static void settle(View window) throws Exception {
        // One bitmap of the window's size, reused for every draw; createBitmap throws if the
        // window's width or height is 0.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Eight rounds of one idle step and a full draw; views that scroll in computeScroll during
        // draw, like drawers and pagers, move on each round.
        for (int i = 0; i < 8; i++) {
            AppTests.idle(1);
            window.draw(screen);
        }
    }

    /**
     * The view that a touch at the point goes to, as view groups hand touches down: the topmost shown
     * view there that takes clicks, or a list or pager (they take taps for their rows through touch listeners).
     */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Rejects hidden views and points outside the view's window rectangle; the right and
        // bottom edges are exclusive.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        // Children are tried last to first, as later children draw on top; a view that isn't a
        // group starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = touched(((ViewGroup) view).getChildAt(i), x, y);
            if (child != null) return child;
        }
        // With no child taking the point, the view itself counts only if it is clickable, a list
        // or a pager.
        return view.isClickable() || view instanceof RecyclerView || view instanceof ViewPager ? view : null;
    }

    /**
     * True only if outer is a strict ancestor of inner; a view is never within itself.
     */
    private static boolean within(View outer, View inner) {
        for (ViewParent p = inner.getParent(); p instanceof View; p = p.getParent()) if (p == outer) return true;
        return false;
    }

    /**
     * Takes the toolbar's first ImageButton child as the navigation button; when there is none,
     * the null it returns fails reachable.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        return null;
    }
}
