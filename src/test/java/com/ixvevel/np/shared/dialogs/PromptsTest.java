package com.ixvevel.np.shared.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.drawnText;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.LocationDialogFragment;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.briefs.BriefsPopup;
import com.ixvevel.np.shared.coachmark.CoachMarkBaseFragment;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import localserver.LocalFeedServer;

/** The prompts the app brings up by itself: exit, newsletter, coach mark, briefs snackbar, permission explainer, app-continue notification. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;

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

    @Before
    public void resetFeeds() throws Exception {
        AppTests.copySampleFeeds(feeds);
    }

    /** Adds the given JSON members to the root feed's pub_specific and translation objects. */
    private static void rootFeed(String pubSpecific, String translation) throws Exception {
        addToRoot("\"pub_specific\": {", pubSpecific);
        addToRoot("\"translation\": {", translation);
    }

    /** Adds JSON text to the root feed right after the given opening. */
    private static void addToRoot(String after, String json) throws Exception {
        AppTests.edit(new File(feeds, "root.json"), after, after + json);
    }

    private static MainActivity startHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the home screen loads", AppTests.idleUntil(() -> activity.findViewById(R.id.appUpdateView) != null, 60));
        return activity;
    }

    /** The framework's Activity.onBackPressed ends the activity through its finish(); Robolectric's sets the flag without it. */
    @Implements(Activity.class)
    public static class BackCallsFinish extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected void onBackPressed() {
            real.finish();
        }
    }

    /** On the home screen the first back asks for a second one (the feed's text); a second within two seconds leaves, a later one asks again. */
    @Test
    @Config(shadows = BackCallsFinish.class)
    public void twoPressExit() throws Exception {
        rootFeed("", "\"press_exit\": \"Press back again to exit\", ");
        MainActivity activity = startHome();
        activity.onBackPressed();
        AppTests.idle(1);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Past two seconds the first press is forgotten: the next back only asks again.
        AppTests.idle(9);
        activity.onBackPressed();
        AppTests.idle(1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** With the feed's exit model, back on the home screen asks in the exit dialog; yes leaves. */
    @Test
    public void exitDialogAsksBeforeLeaving() throws Exception {
        rootFeed("\"app_exit_ad_value\": \"2\", \"exit_model\": {\"adType\": \"dfp\"}, ",
                "\"press_exit_dialogue\": \"Do you want to exit?\", ");
        MainActivity activity = startHome();
        AppTests.idle(4);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the exit dialog shows", dialog);
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.app_exit_text)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.tv_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The feed turns the newsletter on: the home screen offers its choices to a reader who is not
     * signed in; a typed address and a ticked choice are checked, then subscribed on the server.
     */
    @Test
    public void newsletterChoicesShowOnHomeAndSubscribe() throws Exception {
        rootFeed("\"is_news_subs\": \"1\", \"news_letter_choices\": [\"Morning brief\", \"Sports\"], \"news_letter_id\": [\"11\", \"12\"], "
                + "\"newsletter_request_Headers_LS\": \"news\", \"newsletter_request_Headers_APK\": \"key\", \"newsletter_request_Headers_CHT\": \"app\", ", "");
        addToRoot("\"urls\": {", "\"newsletter_verifysubscription\": \"http://127.0.0.1:8089/newsletter/verify.json\","
                + " \"newsletter_subscription\": \"http://127.0.0.1:8089/newsletter/subscribe.json?nl=<nlid>\",");
        AppTests.write(new File(feeds, "newsletter/verify.json"), "{\"alreadySubscribed\": false}");
        AppTests.write(new File(feeds, "newsletter/subscribe.json"), "{\"success\": true}");
        startHome();
        assertTrue(AppTests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CompoundButton first = dialog.findViewById(R.id.cb1);
        assertEquals("Morning brief", first.getText().toString());

        ((EditText) dialog.findViewById(R.id.et_email)).setText("reader@mail.test");
        first.setChecked(true);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertTrue("subscribed", AppTests.idleUntil(() -> PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
                .getBoolean("key_news_is_subscribe", false), 40));
        assertTrue(server.getPosted().stream().anyMatch(p -> p.path.equals("/newsletter/subscribe.json") && "nl=11".equals(p.query)));
    }

    /**
     * Online, with no language chosen yet (this edition's application picks its one language as it
     * starts, so the test takes it away), the network check posts the app-continue notification,
     * which opens the home screen.
     */
    @Test
    public void appContinueNotificationPosted() throws Exception {
        // A normal permission that a device grants at install; it tells the app it is online.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().remove("selectedLangs").apply();
        startHome();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppTests.idleUntil(() -> shadowOf(nm).getNotification(1007) != null, 60));
        Notification posted = shadowOf(nm).getNotification(1007);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_continue_notification_message),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app_continue_notification", open.getStringExtra("notification_source"));
    }

    /**
     * With a recommended section in the feed, after the recommend dialog was once shown and enough
     * sessions passed, the home screen points at its add-section button with the feed's coach mark.
     */
    @Test
    @Config(qualifiers = "xxhdpi") // a phone's density: the coach mark wants an anchor over 50 px
    public void recommendCoachMarkShowsOnHome() throws Exception {
        addToRoot("\"items\": [", "{\"name\": \"For you\", \"uid\": \"Recommended-News-01\", \"msid\": \"500\", \"tn\": \"news\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/section/top.json\"},");
        addToRoot("\"recommendedSettingTextModel\": {", "\"homeCoachmarkTitle\": \"Make this your home\","
                + " \"homeSectionCoachmarkSessionCount\": \"2\", ");
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("recommendHomeDialogShown", true)
                .putInt("recommendHomeSectionCoachmarkSession", 2).apply();
        MainActivity activity = startHome();
        assertTrue(AppTests.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tutorial") != null, 40));
        AppTests.idle(2);
        ArrayList<View> shown = new ArrayList<>();
        activity.getSupportFragmentManager().findFragmentByTag("tutorial").getView()
                .findViewsWithText(shown, "Make this your home", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertEquals(-1, PrefsHelper.getPreferences(activity).getInt("recommendHomeSectionCoachmarkSession", 0));
    }

    /** A tap that closes a coach mark tells its listener once, not again when the removal pauses it. */
    @Test
    public void coachMarkTapNotifiesItsListenerOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CoachMarkBaseFragment coachMark = new CoachMarkBaseFragment();
        int[] dismissed = new int[1];
        coachMark.setListener(new CoachMarkBaseFragment.CoachMarkListener() {
            public CoachMarkBaseFragment.CoachMarkItem getItem(int pos) { return null; }
            public void onDismiss() { dismissed[0]++; }
        });
        coachMark.show(activity.getSupportFragmentManager(), "tutorial");
        AppTests.idle(1);
        coachMark.onClick(coachMark.getView());
        AppTests.idle(1);
        assertEquals(1, dismissed[0]);
    }

    /** With a briefs section in the feed, a story page offers it in the briefs snackbar (S/snackbar) over the page. */
    @Test
    public void briefsSnackbarShowsOnStoryPage() throws Exception {
        addToRoot("\"items\": [", "{\"name\": \"Briefs\", \"uid\": \"Briefs-01\", \"msid\": \"600\", \"tn\": \"news\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/section/top.json\"},");
        rootFeed("", "\"briefTabDescription\": \"Catch up with the briefs\", ");
        startHome();
        BriefsPopup.showCount = 0;
        FragmentContentActivity page = AppTests.openScreen(new Bundle(), "detail news text", 0);
        ArrayList<View> shown = new ArrayList<>();
        assertTrue(AppTests.idleUntil(() -> {
            page.getWindow().getDecorView().findViewsWithText(shown, "Catch up with the briefs", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty() && shown.get(0).isShown();
        }, 20));
    }

    /**
     * A live TV channel tapped before its region is known asks for the location, and, with no
     * country from the server or the SIM, first explains why in the location permission explainer.
     */
    @Test
    public void liveTvChannelTapShowsLocationPermissionExplainer() throws Exception {
        rootFeed("", "\"permission_location\": \"Allow location to see the channels of your region\", ");
        // The channels' visibility map lives as long as the process; an earlier test may have fetched it.
        AppTests.forgetInstance(com.ixvevel.np.shared.adcontrol.ChannelVisibilityManager.class);
        MainActivity activity = startHome();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertTrue(AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> tabs.getTabCount() > 0, 40));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Live TV".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        View[] channel = new View[1];
        assertTrue(AppTests.idleUntilLaidOut(activity.getWindow().getDecorView(), () -> (channel[0] = drawnText(activity.getWindow().getDecorView(), "Sample News 24")) != null, 40));
        View row = channel[0];
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();

        Fragment[] dialog = new Fragment[1];
        assertTrue(AppTests.idleUntil(() -> (dialog[0] = AppTests.findFragment(activity.getSupportFragmentManager(), LocationDialogFragment.class)) != null, 40));
        AppTests.idle(2);
        View explainer = dialog[0].getView().findViewById(R.id.ll_parent);
        assertEquals(View.VISIBLE, explainer.getVisibility());
        ArrayList<View> text = new ArrayList<>();
        explainer.findViewsWithText(text, "Allow location to see the channels of your region", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
    }
}
