/*
 * Drives the notification center end to end: two pushes are saved through NotificationHelper, the
 * home prompt helper starts an activity whose recorded intent the test builds by hand, and the
 * checks cover list order, read marking, the link a tap starts and a confirmed clear. A local
 * server on port 8089 serves the sample feeds, with the dialog button texts added to their
 * translation block. The steps share one activity and list, so their order matters: clearing first
 * would leave no row to tap.
 */
package com.ixvevel.np.shared.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.notification.NotificationHelper;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/** The notification center, opened as the home screen opens it, lists the received pushes, marks them read, opens a tapped one's link and clears them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    /**
     * Shared by the whole class; started once before the tests and stopped after them.
     */
    private static LocalFeedServer server;

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    /** The sample feeds, with the OK and Cancel texts that the clear prompt's buttons show. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = tmp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File rootFile = new File(feeds, "root.json");
        JSONObject root = new JSONObject(AppTests.read(rootFile));
        // getJSONObject throws if the sample root has no "translation" object, so a changed sample
        // fails here.
        root.getJSONObject("translation").put("dialog_ok", "OK").put("dialog_cancel", "Cancel");
        AppTests.write(rootFile, root.toString());
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        // Every wait in this test goes through this call, so the 12 passed to AppTests.idle is the
        // single wait budget to change.
        AppTests.idle(12);
    }

    private static JSONObject push(long uuid, String message) throws Exception {
        return new JSONObject().put("uuid", String.valueOf(uuid)).put("message", message)
                .put("dl", "newsapp://open-$|$-type=ss").put("langCode", "1").put("plid", "1:news").put("isRead", false);
    }

    @Test
    public void receivedPushesAreListedMarkedReadOpenedAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The uuids are current-time millis one second apart; the later push, "Markets close
        // higher", is the one expected at the top of the list.
        NotificationHelper.saveLatestPush(app, push(now - 1000, "Rains lash the city"));
        NotificationHelper.saveLatestPush(app, push(now, "Markets close higher"));
        idle();

        HomePromptHelper.openNotificationCenter(app, "Home", PublicationId.fromContext(app), null);
        // Under Robolectric the started activity is only recorded, so the test takes its intent
        // and builds the activity itself.
        Intent opened = shadowOf(app).getNextStartedActivity();
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class, opened).setup().get();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue(String.valueOf(shown), shown instanceof NotificationCenterFragment);
        RecyclerView list = shown.getView().findViewById(R.id.recyclerView);
        // Measuring and laying out with fixed bounds makes the RecyclerView create and bind its
        // rows; without it getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tv_headline);
        assertEquals("Markets close higher", first.getText().toString());
        // the listed pushes are marked read, so no unread push is left for the home badge
        idle();
        // awaitItems(3000) waits for the store's items up to that timeout; zero unread means
        // opening the list marked both pushes read.
        assertEquals(0, NotificationHelper.countUnreadPushes(app,
                com.ixvevel.np.shared.adcontrol.PushNotificationStore.getInstance(app).awaitItems(3000)));

        // a tap on a push opens its link
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 50 ms apart, form a tap that goes through the
        // list's own touch dispatch.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The link may be started from the activity or from the application context, so both
        // recorders are checked.
        if (link == null) link = shadowOf(app).getNextStartedActivity();
        assertEquals(DeeplinkFragmentActivity.class.getName(), link.getComponent().getClassName());
        // The expected link is the push's dl with a parent-name suffix appended, so the center
        // tags the links it opens.
        assertEquals("newsapp://open-$|$-type=ss-$|$-deeplinkParentName=notificationcenter", link.getStringExtra("deepLink"));

        // clear, once confirmed, empties the list
        MenuItem clear = new RoboMenuItem(R.id.action_clear_stack);
        // The fragment's menu handler is called with a fake item, since no toolbar is clicked in
        // this test.
        shown.onOptionsItemSelected(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear finishes asynchronously after the OK click, so the item count is polled rather
        // than read once.
        assertTrue(AppTests.idleUntil(() -> list.getAdapter().getItemCount() == 0, 20));
    }
}
