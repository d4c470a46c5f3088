/*
 * Robolectric tests of app-wide behaviour, run against a local server that serves the stubs/feeds
 * folder for the whole class. Three tests start the home screen through startApp, and the update
 * test builds the home itself so that it can destroy it later. The do-not-sell tests open
 * FragmentContentActivity on a consent feed instead. Checks read started intents, dialogs, stored
 * preferences, the server's record of posted requests and, by reflection, the listener lists of
 * three managers after the home is gone.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.play.core.install.InstallState;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.NavigationManager;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appupdate.AppUpdateManager;
import com.ixvevel.np.shared.donotsell.DoNotSellConsentRequests;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.fragment.home.newHome.HomeFragment;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import localserver.LocalFeedServer;

/** App-wide components, sharing, the rate prompt and the do-not-sell and privacy screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * One server for the whole class, shared by every test.
     */
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves the stubs/feeds folder relative to the working directory, on the port 8089 that
        // the tests' URLs use.
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds and sets up the home screen, then idles so the startup feed loads can run before the
     * test acts.
     */
    private static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.idle(16);
        return activity;
    }

    /** Outside the EU (the sample region answer), stages 1 and 2 start, reached as the screens reach them. */
    @Test
    public void componentsOfStagesOneAndTwoStartOnceRegionIsKnown() throws Exception {
        MainActivity activity = startApp();
        // Waits for the first manager; the second is checked without waiting, so it must have
        // started by the time the first has.
        assertTrue(AppTests.idleUntil(() -> DmpOptOutManager.getInstance(activity).isStarted(), 40));
        assertTrue(SlikePlayerController.getInstance(activity).isStarted());
    }

    /** A story is shared with the link the root feed's shortener gives for it; a share makes the rate prompt due. */
    @Test
    public void shareSendsShortenedLink() throws Exception {
        // A normal permission that a device grants at install; it tells the app it is online.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = startApp();
        ShareHelper.shareLink(activity, new ShareContent.Builder().setTitle("A story").setSource("a")
                .setBaseUrl("http://127.0.0.1:8089/article/1.html").setItem(PublicationId.fromContext(activity)));
        // A one-slot array, since the lambda cannot assign a local; it carries the started intent
        // out of the wait.
        Intent[] chooser = new Intent[1];
        AppTests.idleUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null, 40);
        assertNotNull("a share chooser opens", chooser[0]);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must hold the shortened link form "/s/1?", not the base article URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8089/s/1?"));
        assertEquals("a share marks the rate prompt due", 1, PrefsHelper.getPreferences(activity).getInt("rateOnShare", 0));
    }

    /** After a share and enough use, the next start asks for a rating; rating opens the store page. */
    @Test
    public void ratePromptFollowsShareAndOpensStore() throws Exception {
        // Stored before the app starts, so the check at startup sees both a share and a usage time
        // of 60 * 60 * 1000 = 3,600,000.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("rateOnShare", 1).putInt("totalUsageTime", 60 * 60 * 1000).apply();
        MainActivity activity = startApp();
        assertTrue("the rate prompt shows", AppTests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button rates, which opens the store page and updates the stored rating
        // status.
        prompt.findViewById(R.id.tv_positive).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(2, PrefsHelper.getPreferences(activity).getInt("ratingStatus", 0));
    }

    /** The store reports an update downloaded: the home shows its update icon and the feed's "downloaded" snackbar; a destroyed home is let go. */
    @Test
    public void downloadedUpdateShowsInstallPrompt() throws Exception {
        // The controller is kept so the home can be destroyed at the end.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        AppTests.idle(16);
        // Feeds the update manager a hand-made install state with 1 of 1 bytes downloaded and the
        // app's own package name.
        AppUpdateManager.getInstance(activity).onStateUpdate(new InstallState() {
            public int installErrorCode() { return 0; }
            public int installStatus() { return 11; }
            public long bytesDownloaded() { return 1; }
            public long totalBytesToDownload() { return 1; }
            public String packageName() { return activity.getPackageName(); }
        });
        ArrayList<View> found = new ArrayList<>();
        assertTrue("the snackbar shows", AppTests.idleUntil(() -> {
            // findViewsWithText appends matches to the list, so the wait ends as soon as any view
            // holds the snackbar text.
            activity.getWindow().getDecorView().findViewsWithText(found, "An update has been downloaded.", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 40));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appUpdateView).getVisibility());
        // After destroy, each of the three managers' private "listeners" collection is read by
        // reflection, and none may still hold a HomeFragment.
        home.destroy();
        for (Object manager : new Object[] {AppUpdateManager.getInstance(activity), PushNotificationStore.getInstance(activity), NavigationManager.getInstance(activity)})
            assertTrue(((Collection<?>) ReflectionHelpers.getField(manager, "listeners")).stream().noneMatch(l -> l instanceof HomeFragment));
    }

    /** The do-not-sell screen shows the consent texts of its link; a link in them opens the privacy policy screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doNotSellScreenShowsTextsAndOpensPrivacyPolicy() throws Exception {
        Bundle args = new Bundle();
        args.putString("sectionUrl", "http://127.0.0.1:8089/consent/donotsell.json");
        FragmentContentActivity activity = AppTests.openScreen(args, "doNotSellConsent", 0);
        TextView headline = activity.findViewById(R.id.headLine);
        assertTrue(AppTests.idleUntil(() -> headline.getText().toString().contains("Do not sell"), 40));

        // Measures at a width of 1080 with free height and lays out at the measured height, which
        // gives the text view a Layout to read positions from.
        headline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        headline.layout(0, 0, 1080, headline.getMeasuredHeight());
        Spanned text = (Spanned) headline.getText();
        // One character past the start of the first link, so the touch lands inside the link
        // rather than on its edge.
        int at = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout layout = headline.getLayout();
        // Layout positions exclude padding, so the total padding is added, plus 1 pixel to stay
        // inside the character and its line.
        float x = headline.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
        float y = headline.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(at)) + 1;
        long now = SystemClock.uptimeMillis();
        // The down and up are sent straight to the text view, whose touch handling follows the
        // link under the point.
        headline.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        headline.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The policy screen is built from the very intent the link started.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        assertEquals("http://127.0.0.1:8089/privacy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Saving the do-not-sell switch posts the choice to the consent server, keeps it and closes the screen. */
    @Test
    public void doNotSellSubmitReachesServerAndIsKept() throws Exception {
        Bundle args = new Bundle();
        args.putString("sectionUrl", "http://127.0.0.1:8089/consent/donotsell.json");
        FragmentContentActivity activity = AppTests.openScreen(args, "doNotSellConsent", 0);
        assertTrue(AppTests.idleUntil(() -> ((TextView) activity.findViewById(R.id.headLine)).getText().toString().contains("Do not sell"), 40));
        ((CompoundButton) activity.findViewById(R.id.switchView)).setChecked(true);
        activity.findViewById(R.id.accept).performClick();

        // The screen closes only once the choice is saved, so the wait ends on isFinishing.
        assertTrue("the screen closes once saved", AppTests.idleUntil(activity::isFinishing, 40));
        // Picks the first request the server recorded on the consent path.
        LocalFeedServer.Posted posted = server.getPosted().stream().filter(p -> p.path.equals("/et/ccpaconsent")).findFirst().orElse(null);
        assertNotNull("the choice reaches the consent server", posted);
        assertTrue(posted.bodyText(), posted.bodyText().contains("\"doNotSaleConsent\":\"1\""));
        // The stored consent ends with "::1", the same choice that was posted.
        assertTrue(DoNotSellConsentRequests.getStoredConsentData(activity).endsWith("::1"));
    }
}
