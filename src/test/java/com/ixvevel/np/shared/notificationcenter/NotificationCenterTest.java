package com.ixvevel.np.shared.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.notification.NotificationHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** The notification center, opened as the home screen opens it, lists the received pushes and marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        AppTests.idle(12);
    }

    private static JSONObject push(long uuid, String message) throws Exception {
        return new JSONObject().put("uuid", String.valueOf(uuid)).put("message", message)
                .put("dl", "newsapp://news/" + uuid).put("langCode", "1").put("plid", "1:news").put("isRead", false);
    }

    @Test
    public void receivedPushesAreListedAndMarkedRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        NotificationHelper.saveLatestPush(app, push(now - 1000, "Rains lash the city"));
        NotificationHelper.saveLatestPush(app, push(now, "Markets close higher"));
        idle();

        HomePromptHelper.openNotificationCenter(app, "Home", PublicationId.fromContext(app), null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class, opened).setup().get();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue(String.valueOf(shown), shown instanceof NotificationCenterFragment);
        RecyclerView list = shown.getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tv_headline);
        assertEquals("Markets close higher", first.getText().toString());
        // the listed pushes are marked read, so no unread push is left for the home badge
        idle();
        assertEquals(0, NotificationHelper.countUnreadPushes(app,
                com.ixvevel.np.shared.adcontrol.PushNotificationStore.getInstance(app).awaitItems(3000)));
    }
}
