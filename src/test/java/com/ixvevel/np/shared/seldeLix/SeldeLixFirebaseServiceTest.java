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

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.seldelix.library.SeldeLix;

import app.sdk.common.tracker.WidgetItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** A data message reaching the app's push service posts one notification whose tap opens its deep link. */
@RunWith(RobolectricTestRunner.class)
public class SeldeLixFirebaseServiceTest {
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
    public void dataMessagePostsNotificationAndTapOpensDeepLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeldeLixFirebaseService service = Robolectric.setupService(SeldeLixFirebaseService.class);
        String message = "{\"contentTitle\":\"Rains lash the city\",\"contentMessage\":\"Schools shut\","
                + "\"notificationId\":\"n31\",\"notificationIdInt\":31,\"projectId\":\"news-app\","
                + "\"deeplink\":\"newsapp://news/31\"}";
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("source", "seldeLix").addData("message", message).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTests.idleUntil(() -> shadowOf(manager).getNotification(31) != null, 40);
        Notification notification = shadowOf(manager).getNotification(31);
        assertNotNull("the push is posted", notification);
        // one push shows itself, not a stacked summary that counts it twice
        assertEquals("Schools shut", notification.extras.getString(Notification.EXTRA_TITLE));

        // the tap opens the app's deep-link screen, which routes the push's link
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ResolveInfo screen = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(DeeplinkTransitionActivity.class.getName(), screen.activityInfo.name);
        DeeplinkTransitionActivity activity = Robolectric.buildActivity(DeeplinkTransitionActivity.class, tap).setup().get();
        Intent[] next = new Intent[1];
        AppTests.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 40);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("newsapp://news/31", next[0].getStringExtra("deepLink"));
    }

    /** A new push token reaches the growth SDK's events endpoint as the app project's profile. */
    @Test
    public void newTokenIsSentAsTheAppProjectsProfile() throws Exception {
        Robolectric.setupService(SeldeLixFirebaseService.class).onNewToken("token-31");
        // the profile goes out with the next full batch of the project's events
        for (int i = 0; i < 9; i++) {
            SeldeLix.INSTANCE.getTracker("news-app").trackEvent(WidgetItem.builder().setEventName("view").build());
        }
        assertTrue(AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/seldelix/events")
                && p.bodyText().contains("\"grx_profile\"") && p.bodyText().contains("\"token-31\"")), 40));
    }
}
