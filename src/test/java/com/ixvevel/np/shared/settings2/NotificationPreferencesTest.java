/*
 * Exercises the notification preferences screen, opened by its screen key, against stub feeds from
 * a class-wide local server: choices must survive a reopen and change what the push service does.
 * Pushes are delivered by calling the push service directly with SDK-shaped data messages, then
 * read back from the shadow NotificationManager by their numeric id, with null meaning nothing was
 * posted. Settings changed in one part of a test carry into the next steps because they are stored
 * in preferences, which is why each check reopens the screen or reads the stored keys.
 */
package com.ixvevel.np.shared.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.flashNews.FlashNewsService;
import com.ixvevel.np.shared.seldeLix.SeldeLixFirebaseService;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

import localserver.LocalFeedServer;

/** The notification preferences screen (screen key manage_notification): its switches are kept and acted on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {

    /**
     * Started once for the class and shared by all its tests.
     */
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binds port 8089, the same fixed port the other test classes use for their servers.
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped after all tests so the port is free for the next class.
        server.stop();
    }

    /**
     * Waits until the sound switch exists, so callers can look up any of the screen's switches
     * right away.
     */
    private static FragmentContentActivity open() throws Exception {
        FragmentContentActivity screen = AppTests.openScreen(new Bundle(), "manage_notification", 0);
        assertTrue(AppTests.idleUntil(() -> screen.findViewById(R.id.enableNotificationSound) != null, 40));
        return screen;
    }

    @Test
    public void soundPushAndFlashCardSwitchesAreKeptAndFlashCardStartsTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentContentActivity screen = open();
        CompoundButton sound = screen.findViewById(R.id.enableNotificationSound);
        // The sound switch starts checked before any tap.
        assertTrue(sound.isChecked());
        sound.performClick();

        // the flash card switch, turned back on, starts the flash news card
        CompoundButton flash = screen.findViewById(R.id.flashCardSwitch);
        // Two taps turn the flash card off and then back on; turning it on is what should start
        // the card's service.
        flash.performClick();
        flash.performClick();
        Intent started = null;
        // Drains the queue of started services and keeps the last one, since other services may
        // have been started earlier.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started = i;
        assertNotNull(started);
        assertEquals(FlashNewsService.class.getName(), started.getComponent().getClassName());

        // push off turns the switches that hang on it off for taps
        CompoundButton pushSwitch = screen.findViewById(R.id.enableNotificationSwitch);
        // Push off disables the dependent switches; the sound switch keeps its own checked state.
        pushSwitch.performClick();
        assertFalse(sound.isEnabled());

        // Reopening reads the stored state: push off, sound off from its single tap, and flash
        // card on after its two taps.
        FragmentContentActivity again = open();
        assertFalse(((CompoundButton) again.findViewById(R.id.enableNotificationSwitch)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.enableNotificationSound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.flashCardSwitch)).isChecked());
    }

    /** Delivers a data message to the app's push service, as the push SDK does. */
    private static Notification push(int id, String text) throws Exception {
        // The id is used three ways: as "n" + id, as the numeric notification id, and in the deep
        // link. customParams is an escaped JSON string carrying isStacked "true".
        String message = "{\"contentTitle\":\"News\",\"contentMessage\":\"" + text + "\",\"notificationId\":\"n" + id
                + "\",\"notificationIdInt\":" + id + ",\"projectId\":\"news-app\",\"deeplink\":\"newsapp://news/" + id + "\",\"customParams\":\"{\\\"isStacked\\\":\\\"true\\\"}\"}";
        Robolectric.setupService(SeldeLixFirebaseService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("source", "seldeLix").addData("message", message).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the push service waits up to 3 s for the stored pushes
        AppTests.idleUntil(() -> shadowOf(manager).getNotification(id) != null, 100);
        // Returns null when nothing was posted within the wait, which the quiet-hours check
        // asserts.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void quietHoursAreKeptAndAPushInsideThemIsNotPosted() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now about noon, so that 11:00 to 13:00 holds the present moment
        int offset = 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Example: at 09:xx UTC the offset is 12 - 9 = 3, giving "GMT+3"; at 15:xx it is -3,
        // giving "GMT-3"; either way local time is 12:xx, inside 11:00 to 13:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset >= 0 ? "+" : "") + offset));
        try {
            FragmentContentActivity screen = open();
            ((CompoundButton) screen.findViewById(R.id.alertPeriodCheckbox)).performClick();
            ((Spinner) screen.findViewById(R.id.spinnerAlertPeriodStart)).setSelection(11);
            ((Spinner) screen.findViewById(R.id.spinnerAlertPeriodEnd)).setSelection(13);
            // Laying out the decor view is what lets the spinner selections take effect and be
            // saved.
            View root = screen.getWindow().getDecorView();
            // Waits for the end time to be stored; the keys are read with their spelling as stored
            // ("quiteTime…").
            assertTrue(AppTests.idleUntil(() -> {
                AppTests.layOut(root);
                return "13:00".equals(PrefsHelper.getPreferences(screen).getString("quiteTimeEndTime", null));
            }, 20));
            assertEquals("11:00", PrefsHelper.getPreferences(screen).getString("quiteTimeStartTime", null));
            // Push 51 falls inside the quiet hours, so it is never posted and push() returns null.
            assertNull("a push in the quiet hours", push(51, "Quiet please"));

            ((CompoundButton) screen.findViewById(R.id.alertPeriodCheckbox)).performClick();
            // Once the quiet-hours checkbox is unchecked, push 52 is posted as usual.
            assertNotNull("a push once the quiet hours are off", push(52, "Loud again"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stackedSwitchIsKeptAndGroupsUnreadPushesIntoOneSummary() throws Exception {
        FragmentContentActivity screen = open();
        CompoundButton stack = screen.findViewById(R.id.stackNotificationSwitch);
        // Stacking starts on.
        assertTrue(stack.isChecked());
        // The first push shows its own text as the title; the second is posted under its id 62
        // with the summary title "2 news alerts", which counts both.
        assertEquals("First alert", push(61, "First alert").extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 news alerts", push(62, "Second alert").extras.getString(Notification.EXTRA_TITLE));

        stack.performClick();
        // A default of true means only a stored false passes this check.
        assertFalse(PrefsHelper.getPreferences(screen).getBoolean("stackedNotificationEnabled", true));
        // With stacking off, the third push shows its own text as the title and no summary.
        assertEquals("Third alert", push(63, "Third alert").extras.getString(Notification.EXTRA_TITLE));
    }
}
