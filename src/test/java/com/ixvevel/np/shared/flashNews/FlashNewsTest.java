/*
 * Checks that opening the home screen starts the flash news service when the root feed turns the
 * flash card feature on, and that the service's repeating alarm moves the sticky notification card
 * to the next story. The class setup edits the sample root feed and then serves it with a local
 * feed server. Robolectric records service starts without running them, so the test takes the
 * recorded start and runs the service by hand. It then reads the card from the notification
 * manager's shadow and replays the alarm's saved intent as a second start command.
 */
package com.ixvevel.np.shared.flashNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import localserver.LocalFeedServer;

/** The sticky flash news card, started by the home screen when the root feed turns the feature on. */
@RunWith(RobolectricTestRunner.class)
public class FlashNewsTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The root feed is read only after the sample feeds are copied into the folder.
        AppTests.copySampleFeeds(temp.getRoot());
        Path root = temp.getRoot().toPath().resolve("root.json");
        // Turns the flash card feature on and points the tray items at the sample top section;
        // each replace only takes effect if the feed holds that exact opening text, and the added
        // keys go first inside the object.
        String feed = new String(Files.readAllBytes(root), StandardCharsets.UTF_8)
                .replace("\"pub_specific\": {", "\"pub_specific\": { \"feature_flash_card\": \"1\", \"stickyNotificationInterval\": 0,")
                .replace("\"urls\": {", "\"urls\": { \"notification_tray_items\": \"http://127.0.0.1:8089/section/top.json\",");
        Files.write(root, feed.getBytes(StandardCharsets.UTF_8));
        // Started after the edited feed is written back, so the app never sees the unedited one.
        server = new LocalFeedServer(temp.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Robolectric starts no service itself: runs the next start of the flash news service that the app asked for. */
    private static void runStartedService(Context app) throws Exception {
        // A one-slot array, because the polled lambda cannot assign to a local variable.
        Intent[] started = new Intent[1];
        assertTrue("the flash news service is started", AppTests.idleUntil(() -> {
            // Each poll drains every recorded service start and keeps the last one addressed to
            // FlashNewsService; starts of other services are dropped from the queue.
            for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
                if (FlashNewsService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        }, 120));
        // Creates the service with the recorded intent and delivers it as one start command with
        // flags 0 and start id 1.
        Robolectric.buildService(FlashNewsService.class, started[0]).create().startCommand(0, 1);
    }

    /** Waits until the flash card shows the given story. */
    private static boolean cardShows(Context app, String story) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return AppTests.idleUntil(() -> {
            // Reads the notification posted under id 1005; until the card has a content view there
            // is nothing to read.
            Notification card = shadowOf(manager).getNotification(1005);
            if (card == null || card.contentView == null) return false;
            // Inflates the card's RemoteViews into a throwaway FrameLayout, so its title can be
            // read like any TextView.
            TextView text = card.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.title);
            return text != null && story.equals(text.getText().toString());
        }, 80);
    }

    @Test
    public void theHomeScreenStartsTheStickyCardWhoseAlarmMovesItToTheNextStory() throws Exception {
        // setup() drives the activity through create, start and resume; runStartedService then
        // waits for the service start that this produces.
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        runStartedService(app);
        assertTrue("the card shows the tray's first story", cardShows(app, "Local server is up"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the next alarm still scheduled, which the test treats as the service's repeating
        // tick.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent keeps the intent it was made with; starting the service with
        // it, as start id 2, plays one tick without advancing the clock.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(FlashNewsService.class, tick).create().startCommand(0, 2);
        assertTrue("the alarm moves the card on", cardShows(app, "Second sample story"));
    }
}
