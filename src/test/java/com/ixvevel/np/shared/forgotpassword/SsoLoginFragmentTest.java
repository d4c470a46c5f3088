package com.ixvevel.np.shared.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.settings2.SettingsFragmentTest;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.ssomodule.SsoManager;
import com.login.nativesso.config.ApiEndpoints;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalFeedServer;

/** The login screen (screen key sso_login) through SsoManager to the login server's stand-in, and the signed-in user on the settings screen and in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginFragmentTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File feeds;
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Arranges the login server's reply to one of the SDK's endpoints. */
    private static void reply(String url, String json) throws Exception {
        File file = new File(feeds, url.replaceFirst("^https?://[^/]+", ""));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static View loginScreen() throws Exception {
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), new Bundle(), "sso_login", 0)).setup().get();
        AppTests.idleUntil(() -> activity.findViewById(R.id.ed_userId) != null, 20);
        return activity.findViewById(R.id.contentView);
    }

    private static void type(View screen, String userId, String password) {
        ((EditText) screen.findViewById(R.id.ed_userId)).setText(userId);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
    }

    @Test
    public void fieldChecksStopABadIdOrAnEmptyPasswordBeforeTheServer() throws Exception {
        View screen = loginScreen();
        View login = screen.findViewById(R.id.tv_login);
        long posted = loginPosts();

        type(screen, "asha@example.com", "");
        assertFalse("an empty password leaves login off", login.isEnabled() || login.performClick());

        for (String badId : new String[]{"asha@example", "12345"}) {
            type(screen, badId, "secret1");
            assertTrue(login.performClick());
            assertNotNull(badId, ((TextInputLayout) screen.findViewById(R.id.til_userId)).getError());
        }
        AppTests.idle(4);
        assertEquals("nothing is sent to the login server", posted, loginPosts());
    }

    /** Posts to the server other than the analytics hits (/ga/collect, /seldelix/events) that screens send. */
    private static long loginPosts() {
        return server.getPosted().stream().filter(p -> !p.path.startsWith("/ga/") && !p.path.startsWith("/seldelix/")).count();
    }

    @Test
    public void signedInUserIsShownInSettingsAndTheDrawer() throws Exception {
        View screen = loginScreen();
        // The SDK's endpoints are read once the app has set the login server up.
        reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'SUCCESS',data:{ssec:'s1',ticketId:'t1'}}");
        reply(ApiEndpoints.getUserDetailsUrl,
                "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com',ssoid:'u42'}}");
        type(screen, "asha@example.com", "secret1");
        assertTrue(screen.findViewById(R.id.tv_login).performClick());
        SsoManager sso = SsoManager.getInstance(RuntimeEnvironment.getApplication());
        AppTests.idleUntil(sso::isLoggedIn, 80);
        assertTrue(sso.isLoggedIn());

        TextView inSettings = (TextView) SettingsFragmentTest.open(SettingsFragmentTest.settingsScreen(), R.id.tv_username);
        AppTests.idleUntil(() -> inSettings.getText().toString().contains("Asha"), 20);
        assertTrue(inSettings.getText().toString(), inSettings.getText().toString().contains("Asha"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView[] inDrawer = new TextView[1];
        AppTests.idleUntil(() -> (inDrawer[0] = (TextView) SettingsFragmentTest.find(
                home.findViewById(R.id.drawerFragment), R.id.tv_user_name)) != null
                && inDrawer[0].getText().toString().contains("Asha"), 40);
        assertNotNull("the drawer's user row", inDrawer[0]);
        assertEquals(View.VISIBLE, inDrawer[0].getVisibility());
        assertTrue(inDrawer[0].getText().toString(), inDrawer[0].getText().toString().contains("Asha"));
    }
}
