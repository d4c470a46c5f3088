/*
 * Starts MainActivity on a local server whose root feed turns the Wi-Fi push on and sets its text.
 * One test checks that the start schedules a JobScheduler job for UserOnWifiJobService and that
 * running that service posts a notification with the feed's text and a tap intent; the other
 * checks that outside the EU the start opts the DMP client back in. The feeds are shared by both
 * tests, while each test builds its own MainActivity.
 */
package com.ixvevel.np.shared.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.push.service.UserOnWifiJobService;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.json.JSONObject;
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

import dmp.sync.client.DmpSyncClient;
import localserver.LocalFeedServer;

/** Notifications that the app posts itself, from its start, on a root feed this test serves. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void serveFeeds() throws Exception {
        File feeds = tmp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File rootFile = new File(feeds, "root.json");
        JSONObject root = new JSONObject(AppTests.read(rootFile));
        // The flag is written as the string "1", the form the test expects the app to read from
        // the feed.
        root.getJSONObject("pub_specific").put("on_wifi_network_push_enabled", "1");
        root.getJSONObject("translation").put("language_on_wifi_network_notification_text", "On Wi-Fi: catch up on today's news");
        AppTests.write(rootFile, root.toString());
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startOnAGoodNetworkSchedulesTheWifiJobWhichPostsTheFeedsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the start, so the check that schedules the job has the permission in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // the network check runs five seconds after the start
        assertTrue(AppTests.idleUntil(() -> jobs.getPendingJob(2002) != null, 40));
        // Fetched again because the polling lambda keeps nothing.
        JobInfo job = jobs.getPendingJob(2002);
        assertEquals(UserOnWifiJobService.class.getName(), job.getService().getClassName());

        // The service is built directly and onStartJob is given null, so the path under test must
        // not read the job parameters.
        Robolectric.setupService(UserOnWifiJobService.class).onStartJob(null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so it is polled for by id.
        assertTrue(AppTests.idleUntil(() -> shadowOf(manager).getNotification(1006) != null, 40));
        Notification shown = shadowOf(manager).getNotification(1006);
        // The text is the translation patched in serveFeeds, which shows the notification reads it
        // from the feed.
        assertEquals("On Wi-Fi: catch up on today's news", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.contentIntent);
    }

    /** Outside the EU the start opts the user in to the audience data (DMP) SDK, even after an earlier opt-out. */
    @Test
    public void startOutsideTheEuOptsIntoTheDmp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opting out first means that passing proves the start reversed the opt-out.
        DmpSyncClient.getInstance().setOptOut(app, true, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean[] accepted = {false};
        assertTrue(AppTests.idleUntil(() -> {
            // The manager may be null until the start creates it, so the event is retried each
            // pass until one is accepted.
            if (DmpManager.getInstance() != null) DmpManager.getInstance().addEvent("int", "news/Home", ok -> accepted[0] = ok);
            return accepted[0];
        }, 40));
    }
}
