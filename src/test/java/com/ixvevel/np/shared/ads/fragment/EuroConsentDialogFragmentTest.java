/*
 * Checks the EU consent flow: the policy dialog at first start and what accepting starts, the
 * waiting dialog when a later region check answers EU, and the settings rows that download or
 * delete a reader's data through an e-mail and OTP exchange with the privacy server. Setup copies
 * the sample feeds, sets the region answer to EU, adds the privacy URLs to root.json and the row
 * texts to settings.json by text edits, then serves the folder for the whole class. The data test
 * reads the requests the app posted through server.getPosted and matches their paths and bodies.
 */
package com.ixvevel.np.shared.ads.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.settings2.SettingsFragmentTest;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.waitingdialog.WaitingDialogFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/** Consent at first start: the region answer "in EU" shows the policy dialog; accepting stores it and the home follows. */
@RunWith(RobolectricTestRunner.class)
public class EuroConsentDialogFragmentTest {

    @ClassRule public static TemporaryFolder temp = new TemporaryFolder();
    private static LocalFeedServer server;

    /** The application asks for the region in its onCreate, so the server is up before it is created. */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.copySampleFeeds(temp.getRoot());
        AppTests.answerEuRegion(temp.getRoot());
        // the privacy server's e-mail (OTP) and verify URLs, and the settings rows that reach them
        AppTests.edit(new File(temp.getRoot(), "root.json"), "\"urls\": {", "\"urls\": {"
                + " \"gdpr_delete_download\": \"http://127.0.0.1:8089/gdpr/otp\", \"gdpr_verify_otp\": \"http://127.0.0.1:8089/gdpr/verify\",");
        // Both edits insert keys right after an opening text ("\"urls\": {" or the first "{"), so
        // those strings must exist in the sample files; the download message's placeholder is
        // replaced by the typed e-mail, as the first job's confirmation text expects.
        AppTests.edit(new File(temp.getRoot(), "settings.json"), "{", "{ \"download_user_data\": \"Download my data\","
                + " \"delete_user_data\": \"Delete my data\", \"userDataDownloadMessage\": \"Your data goes to <email id>\","
                + " \"userDataDeleteMessage\": \"Your data will be deleted\",");
        server = new LocalFeedServer(temp.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void euRegionShowsPolicyDialogAndAcceptingLeadsHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the region answer arrive and the policy dialog be added before it is looked up.
        idle();
        // The policy dialog is a platform DialogFragment, so it is found in getFragmentManager,
        // not the support manager that holds the app's screens below.
        DialogFragment policy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("EU_Permission");
        assertNotNull("the policy dialog is shown for the EU region", policy);

        policy.getDialog().findViewById(R.id.tv_positive).performClick();
        idle();
        // Accepting stores key_is_tac_accepted as true; the default false would fail the check if
        // nothing was written.
        assertTrue(PrefsHelper.getBoolean(activity, "key_is_tac_accepted", false));
        // The region check fragment tagged regioncheck is gone once the policy is accepted.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("regioncheck"));
        assertNotNull("the home screen follows", activity.getSupportFragmentManager().findFragmentById(R.id.contentView));
        // Consent given, the components of stages 1 and 2 start.
        assertTrue(SlikePlayerController.getInstance(activity).isStarted());
        assertTrue(DmpOptOutManager.getInstance(activity).isStarted());
    }

    /**
     * A region known as outside the EU that a new check (as on a network change) answers as EU:
     * the open screen shows the waiting dialog (the app closes when its countdown ends).
     */
    @Test
    public void regionTurnedEuShowsWaitingDialog() throws Exception {
        // A normal permission that a device grants at install; it tells the app it is online.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Storing "not in EU" and removing keyGDPRVersion sets up an earlier non-EU answer with no
        // stored policy version, so the fetch below has work to do and its EU answer is a change
        // of region.
        PrefsHelper.getPreferences(activity).edit().putBoolean("key_is_in_euro_region", false)
                .remove("keyGDPRVersion").apply();
        GdprConsentManager.getInstance(activity).fetchPolicyIfNeeded();
        // The waiting dialog is a support fragment; the wait gives up after a limit of 16.
        assertTrue("the waiting dialog shows", AppTests.idleUntil(() -> activity.getSupportFragmentManager()
                .getFragments().stream().anyMatch(f -> f instanceof WaitingDialogFragment), 16));
    }

    private static void idle() throws InterruptedException {
        AppTests.idle(20);
    }

    /** The EU data rows: the e-mail goes to the privacy server for an OTP, the OTP back to it, and the screen confirms. */
    @Test
    public void euDataDownloadAndDeleteSendTheEmailAndOtpToThePrivacyServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Each job holds the settings row text, the action word expected in the OTP request body,
        // and the confirmation text, which for download shows the typed e-mail.
        String[][] jobs = {{"Download my data", "DOWNLOAD", "Your data goes to reader@example.com"}, {"Delete my data", "DELETE", "Your data will be deleted"}};
        for (String[] job : jobs) {
            // A fresh settings screen per job, destroyed at the end of the loop, so the second job
            // starts from a clean screen.
            ActivityController<FragmentContentActivity> screen = SettingsFragmentTest.settingsScreen();
            SettingsFragmentTest.open(screen, job[0]);
            SettingsFragmentTest.tapRow(screen.get().findViewById(R.id.contentView), job[0]);
            // The e-mail field exists only after the row is tapped, so the wait checks for it
            // before it is filled.
            assertTrue(AppTests.idleUntil(() -> screen.get().findViewById(R.id.ed_userId) != null, 20));
            ((EditText) screen.get().findViewById(R.id.ed_userId)).setText("reader@example.com");
            screen.get().findViewById(R.id.tv_send_otp).performClick();
            // Posted bodies are searched as text for the quoted e-mail and quoted action word, not
            // parsed.
            assertTrue("the e-mail reaches the server", AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/gdpr/otp")
                    && p.bodyText().contains("\"reader@example.com\"") && p.bodyText().contains("\"" + job[1] + "\"")), 40));
            assertTrue("the OTP is asked for", AppTests.idleUntil(() -> screen.get().findViewById(R.id.otp_verification_container).getVisibility() == View.VISIBLE, 20));
            ((EditText) screen.get().findViewById(R.id.ed_otp)).setText("4321");
            // The verify posts are counted before the click; both jobs send the same body, so the
            // check below needs one more than this count, not just any match.
            long verified = server.getPosted().stream().filter(p -> p.path.equals("/gdpr/verify")).count();
            screen.get().findViewById(R.id.confirm_otp).performClick();
            // The OTP body must match exactly, key order and all.
            assertTrue("the OTP reaches the server", AppTests.idleUntil(() -> server.getPosted().stream().filter(p -> p.path.equals("/gdpr/verify")
                    && p.bodyText().equals("{\"email\":\"reader@example.com\",\"code\":\"4321\"}")).count() > verified, 40));
            // The latest dialog must be showing and contain the job's confirmation text.
            assertTrue("the confirmation", AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && SettingsFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), job[2]) != null, 20));
            // Takes the screen through pause, stop and destroy before the next job builds its own.
            screen.pause().stop().destroy();
        }
    }
}
