package com.ixvevel.np.shared.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.flashNews.FlashNewsService;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** The notification preferences screen (screen key manage_notification): its switches are kept and acted on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static FragmentContentActivity open() throws Exception {
        FragmentContentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, FragmentContentActivity.createIntent(
                RuntimeEnvironment.getApplication(), new Bundle(), "manage_notification", 0)).setup().get();
        assertTrue(AppTests.idleUntil(() -> screen.findViewById(R.id.enableNotificationSound) != null, 40));
        return screen;
    }

    @Test
    public void soundPushAndFlashCardSwitchesAreKeptAndFlashCardStartsTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentContentActivity screen = open();
        CompoundButton sound = screen.findViewById(R.id.enableNotificationSound);
        assertTrue(sound.isChecked());
        sound.performClick();

        // the flash card switch, turned back on, starts the flash news card
        CompoundButton flash = screen.findViewById(R.id.flashCardSwitch);
        flash.performClick();
        flash.performClick();
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started = i;
        assertNotNull(started);
        assertEquals(FlashNewsService.class.getName(), started.getComponent().getClassName());

        // push off turns the switches that hang on it off for taps
        CompoundButton pushSwitch = screen.findViewById(R.id.enableNotificationSwitch);
        pushSwitch.performClick();
        assertFalse(sound.isEnabled());

        FragmentContentActivity again = open();
        assertFalse(((CompoundButton) again.findViewById(R.id.enableNotificationSwitch)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.enableNotificationSound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.flashCardSwitch)).isChecked());
    }
}
