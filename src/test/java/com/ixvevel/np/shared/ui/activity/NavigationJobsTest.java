/*
 * Robolectric tests that follow a screen key, a push tap, a notification's tap intent, an install
 * referrer broadcast and deep link strings to the activity that shows the screen. Robolectric
 * records the activities an activity starts rather than launching them, so the tests read the next
 * started intent and build that activity themselves. assertOpensSettings repeats this hop by hop
 * until a FragmentContentActivity intent appears and checks that it names settings_parent. One
 * local feed server on port 8089 serves the sample feeds to every test in the class.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.notification.NotificationHelper;
import com.ixvevel.np.shared.settings2.SettingsFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;

import localserver.LocalFeedServer;

/** Screen navigation by ScreenFragmentFactory key and the deep links that open a screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The shared wait after each build, letting queued work run through AppTests.idle(16).
     */
    static void idle() throws InterruptedException {
        AppTests.idle(16);
    }

    @Test
    public void screenKeyOpensItsScreenInFragmentContentActivity() throws Exception {
        // settings is the screen key passed to createIntent; the fragment found below must be the
        // one it opens.
        Intent intent = FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(),
                new Bundle(), "settings", 0);
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class, intent)
                .setup().get();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        // The message prints the fragment found, or null, when the type is wrong.
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);
        // A non-null view shows the fragment got past onCreateView.
        assertNotNull(shown.getView());
    }

    /** A push tap hands the link to the home activity, which routes it through the deep link activities. */
    @Test
    public void pushTapLinkOpensItsScreen() throws Exception {
        // The deepLink and isNotification extras stand for a push tap; the chain starts at
        // DeeplinkTransitionActivity.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DeeplinkTransitionActivity.class)
                .putExtra("deepLink", "newsapp://open-$|$-type=ss").putExtra("isNotification", true);
        assertOpensSettings(tap);
    }

    /** A push tap with a message and no link shows the message once; the home screen coming back does not show it again. */
    @Test
    public void pushTapMessageShowsOnceAndNotAgainWhenTheHomeScreenStartsAgain() throws Exception {
        // Only a message and the notification flag, with no deepLink.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("message", "Flash from the desk").putExtra("isNotification", true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        assertEquals(1, flashesShown());
        // Runs the lifecycle back to stop and forward again; the count staying at 1 shows the
        // message is tied to the first start only.
        home.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, flashesShown());
    }

    /**
     * Counts every AlertDialog Robolectric recorded as shown with exactly this message, dismissed
     * ones included, so a repeat would count 2.
     */
    private static int flashesShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Flash from the desk".contentEquals(shadowOf((AlertDialog) d).getMessage())) n++;
        }
        return n;
    }

    /** A notification's tap intent (NotificationHelper) starts DirectDeeplinkActivity, which routes its link the same way. */
    @Test
    public void notificationContentIntentOpensItsScreen() throws Exception {
        // Builds the notification's PendingIntent for the same link and reads the intent it wraps
        // from its shadow instead of sending it.
        PendingIntent content = NotificationHelper.createContentIntent(RuntimeEnvironment.getApplication(),
                "newsapp://open-$|$-type=ss", "message", "", "1", null, null, null, false, false, null);
        Intent tap = shadowOf(content).getSavedIntent();
        assertEquals(DirectDeeplinkActivity.class.getName(), tap.getComponent().getClassName());
        assertOpensSettings(tap);
    }

    /** The store's install referrer carries a link (dl=...); the manifest's receiver opens it on the deep link path. */
    @Test
    public void installReferrerLinkOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast to this app's receivers; the referrer value is
        // URL-encoded, so the dl= link is found only after it is decoded.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", URLEncoder.encode("utm_source=test&dl=newsapp://open-$|$-type=ss", "UTF-8")));
        idle();
        // The receiver's started activity is recorded on the application, not on an activity.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertNotNull("the referrer's link is opened", link);
        assertEquals(DeeplinkTransitionActivity.class.getName(), link.getComponent().getClassName());
        assertOpensSettings(link);
    }

    /** Follows the activities that a link starts until one opens the screen of type "ss" (settings). */
    private static void assertOpensSettings(Intent first) throws Exception {
        Intent next = first;
        // At most 5 hops, so a cycle of link activities fails rather than running forever.
        for (int hop = 0; hop < 5; hop++) {
            // The class is checked before building, so the walk ends at FragmentContentActivity
            // without creating it.
            if (FragmentContentActivity.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals("settings_parent", next.getStringExtra("fragmentName"));
                return;
            }
            // Builds the activity the intent names, with that intent, so each step sees the extras
            // the previous one set.
            Activity current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            next = shadowOf(current).getNextStartedActivity();
            // A step that starts nothing fails here and names the activity where the chain
            // stopped.
            assertNotNull("the link goes on from " + current.getClass().getSimpleName(), next);
        }
        throw new AssertionError("the link never opened its screen");
    }

    /** The drawer's and the app's own links come to DeeplinkFragmentActivity; an app-indexing link goes through UrlParser. */
    @Test
    public void appIndexingLinkOpensItsScreen() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), DeeplinkFragmentActivity.class)
                .putExtra("deepLink", "android-app://b");
        DeeplinkFragmentActivity activity = Robolectric.buildActivity(DeeplinkFragmentActivity.class, link).setup().get();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link opens its screen", next);
        assertEquals(FragmentContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bookmark", next.getStringExtra("fragmentName"));
        // The link screen finishes once it has handed on.
        assertTrue(activity.isFinishing());
    }

    /** A link of a type that no screen takes closes the link screen and opens nothing. */
    @Test
    public void unknownLinkTypeOpensNothing() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), DeeplinkFragmentActivity.class)
                .putExtra("deepLink", "newsapp://open-$|$-type=nosuchscreen");
        DeeplinkFragmentActivity activity = Robolectric.buildActivity(DeeplinkFragmentActivity.class, link).setup().get();
        idle();
        // For an unknown type, no activity is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
