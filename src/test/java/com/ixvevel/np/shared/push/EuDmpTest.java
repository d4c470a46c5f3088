/*
 * Serves the sample feeds with the region answered as the EU, starts MainActivity, accepts the
 * consent dialog tagged "EU_Permission", and checks that the DMP manager then rejects an event.
 * The DMP client is set opted in before the start, so a rejected event shows the EU path opted it
 * out and not state left from an earlier run.
 */
package com.ixvevel.np.shared.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DialogFragment;

import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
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

import dmp.sync.client.DmpSyncClient;
import localserver.LocalFeedServer;

/** In the EU the audience data (DMP) SDK stays opted out, also once the user has given consent. */
@RunWith(RobolectricTestRunner.class)
public class EuDmpTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void serveEuRegion() throws Exception {
        AppTests.copySampleFeeds(tmp.getRoot());
        AppTests.answerEuRegion(tmp.getRoot());
        server = new LocalFeedServer(tmp.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void consentInTheEuStartsTheDmpOptedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting opted in makes the rejection below meaningful.
        DmpSyncClient.getInstance().setOptOut(app, false, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment[] policy = new DialogFragment[1];
        // The dialog is added some time after the start, so it is polled for; the array carries it
        // out of the lambda.
        AppTests.idleUntil(() -> (policy[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("EU_Permission")) != null, 40);
        assertNotNull("the policy dialog asks for consent", policy[0]);
        policy[0].getDialog().findViewById(R.id.tv_positive).performClick();
        // Waits until the opt-out manager has started after consent, so the event check below does
        // not run ahead of it.
        assertTrue(AppTests.idleUntil(() -> DmpOptOutManager.getInstance(activity).isStarted(), 40));
        // Starts true, so if the callback never runs the assertion fails too.
        boolean[] accepted = {true};
        DmpManager.getInstance().addEvent("int", "news/Home", ok -> accepted[0] = ok);
        assertFalse("the DMP takes no events", accepted[0]);
    }
}
