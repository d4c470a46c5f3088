/*
 * Checks the push service against a local server on port 8089 that serves stubs/feeds. One test
 * sends a seldeLix data message, waits for notification 31, and follows its tap through
 * DeeplinkTransitionActivity to MainActivity. Another waits for SeldeLixManager to get a tracker
 * id, taps the notification switch, passes a new token and queues ten events. It then scans the
 * request bodies posted to the server for profile events. The third starts the floating score
 * service and sends live pushes with seqIds 2, 3 and 1, checking that notification 700 keeps the
 * newest text. livePush builds those messages, and pinned reads notification 700.
 */
package com.ixvevel.np.shared.seldeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.floatingWidget.FloatingCricketScoreService;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.seldelix.library.SeldeLix;

import app.sdk.common.tracker.SeldeLixEvent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import localserver.LocalFeedServer;

/** A data message reaching the app's push service posts one notification whose tap opens its deep link. */
@RunWith(RobolectricTestRunner.class)
public class SeldeLixFirebaseServiceTest {
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub folder is served as it is; this class writes no feeds of its own.
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void dataMessagePostsNotificationAndTapOpensDeepLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeldeLixFirebaseService service = Robolectric.setupService(SeldeLixFirebaseService.class);
        // notificationIdInt 31 is the id the notification is later looked up by.
        String message = "{\"contentTitle\":\"Rains lash the city\",\"contentMessage\":\"Schools shut\","
                + "\"notificationId\":\"n31\",\"notificationIdInt\":31,\"projectId\":\"news-app\","
                + "\"deeplink\":\"newsapp://news/31\"}";
        // The payload is two data entries: source "seldeLix" and the message JSON as a string.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("source", "seldeLix").addData("message", message).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait's result is not checked; if the notification never appears, the assertNotNull
        // below fails.
        AppTests.idleUntil(() -> shadowOf(manager).getNotification(31) != null, 40);
        Notification notification = shadowOf(manager).getNotification(31);
        assertNotNull("the push is posted", notification);
        // one push shows itself, not a stacked summary that counts it twice
        assertEquals("Schools shut", notification.extras.getString(Notification.EXTRA_TITLE));

        // the tap opens the app's deep-link screen, which routes the push's link
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Resolving the saved intent through the package manager checks that the manifest routes
        // it to the deep-link screen.
        ResolveInfo screen = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(DeeplinkTransitionActivity.class.getName(), screen.activityInfo.name);
        DeeplinkTransitionActivity activity = Robolectric.buildActivity(DeeplinkTransitionActivity.class, tap).setup().get();
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        AppTests.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 40);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The push's link reaches MainActivity unchanged as the "deepLink" extra.
        assertEquals("newsapp://news/31", next[0].getStringExtra("deepLink"));
    }

    /** After the start the growth SDK is set up: a push switch tap in the notification settings and a new push token reach its events endpoint as the app project's profiles. */
    @Test
    public void switchTapAndNewTokenAreSentAsTheAppProjectsProfiles() throws Exception {
        // set up once the region server tells that the reader is outside the EU
        SeldeLixManager manager = SeldeLixManager.getInstance(RuntimeEnvironment.getApplication());
        // A non-empty tracker id is the sign that setup has finished.
        assertTrue(AppTests.idleUntil(() -> manager.getTrackerId().length() > 0, 40));
        FragmentContentActivity screen = AppTests.openScreen(new Bundle(), "manage_notification", 0);
        assertTrue(AppTests.idleUntil(() -> screen.findViewById(R.id.enableNotificationSwitch) != null, 40));
        ((CompoundButton) screen.findViewById(R.id.enableNotificationSwitch)).performClick();
        // A new service instance is used; onNewToken is called directly, as Firebase would.
        Robolectric.setupService(SeldeLixFirebaseService.class).onNewToken("token-31");
        // the profiles go out with the next batch: each tenth queued event sends the queue
        for (int i = 0; i < 10; i++) {
            // Only the count of queued events matters here; each event is a bare "view".
            SeldeLix.INSTANCE.getTracker("news-app").trackEvent(SeldeLixEvent.builder().setEventName("view").build());
        }
        // Both texts must be found, each in some profile event of news-app, not necessarily the
        // same event.
        assertTrue(AppTests.idleUntil(() -> profile("\"token-31\"") && profile("\"Opt Out\""), 40));
    }

    /** Whether a profile event of the app project that holds the text was posted to the growth SDK's events endpoint. */
    private static boolean profile(String text) {
        // Keeps only the bodies posted to /seldelix/events and parses each as a JSON array. It
        // flattens the elements and re-serialises each one, then matches plain substrings. Passing
        // quoted text such as "\"token-31\"" makes the match a whole JSON string value.
        return server.getPosted().stream().filter(p -> p.path.equals("/seldelix/events"))
                .flatMap(p -> JsonParser.parseString(p.bodyText()).getAsJsonArray().asList().stream())
                .map(JsonElement::toString).anyMatch(e -> e.contains("\"grx_profile\"") && e.contains("\"news-app\"") && e.contains(text));
    }

    /**
     * Sends one live-cricket push whose customParams holds its params as a JSON string.
     * notificationIdInt is 40 + seqId, so seqId 1 posts as 41 and seqId 3 as 43. The overs are
     * always "15.2", whatever liveText says.
     */
    private static void livePush(SeldeLixFirebaseService service, int seqId, String score, String liveText) throws Exception {
        JSONObject match = new JSONObject().put("matchProgress", "1").put("liveText", liveText)
                .put("teama", new JSONObject().put("name", "IND").put("score", score).put("overs", "15.2"))
                .put("teamb", new JSONObject().put("name", "AUS"));
        JSONObject params = new JSONObject().put("category", "live_cricket_notification").put("seqId", seqId).put("data", match);
        JSONObject message = new JSONObject().put("contentTitle", "IND vs AUS").put("contentMessage", liveText)
                .put("notificationId", "live" + seqId).put("notificationIdInt", 40 + seqId).put("projectId", "news-app")
                .put("customParams", params.toString());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("source", "seldeLix").addData("message", message.toString()).build());
    }

    /** Live-match pushes reach the pinned score: its notification takes each newer score, not an older one that arrives late. */
    @Test
    public void liveMatchPushesUpdateThePinnedScore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The floating score service is created and given one command before any push arrives.
        Robolectric.buildService(FloatingCricketScoreService.class).create().startCommand(0, 1);
        SeldeLixFirebaseService service = Robolectric.setupService(SeldeLixFirebaseService.class);
        livePush(service, 2, "120/3", "IND 120/3 after 15.2 overs");
        // The score is read from notification 700, not from the push's own id of 42.
        assertTrue(AppTests.idleUntil(() -> "IND 120/3 after 15.2 overs".equals(pinned(manager)), 40));

        livePush(service, 3, "131/3", "IND 131/3 after 16.4 overs");
        assertTrue(AppTests.idleUntil(() -> "IND 131/3 after 16.4 overs".equals(pinned(manager)), 40));
        // seqId 1 is older than the 3 already shown, yet it arrives last.
        livePush(service, 1, "98/2", "IND 98/2 after 12 overs");
        // Notification 41 is the late push's own, so its appearance shows the push was handled.
        // The extra idle leaves time for any update of 700 before the check.
        AppTests.idleUntil(() -> shadowOf(manager).getNotification(41) != null, 40);
        AppTests.idle(4);
        assertEquals("IND 131/3 after 16.4 overs", pinned(manager));
        // the floating score's full view holds the team's score and overs
        View big = null;
        // Scans every view added to the window manager; the last one holding team_1_score is kept.
        // If none has it, big stays null and the next line throws.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) if (v.findViewById(R.id.team_1_score) != null) big = v;
        assertEquals("131/3", ((TextView) big.findViewById(R.id.team_1_score)).getText().toString());
        // "15.2" and not "16.4", because livePush sends the same overs value with every score.
        assertEquals("15.2", ((TextView) big.findViewById(R.id.team_1_overs)).getText().toString());
    }

    /**
     * Returns the text line of notification 700, or null while it is not posted.
     */
    private static String pinned(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(700);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }
}
