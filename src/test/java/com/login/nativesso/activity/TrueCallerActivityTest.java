/*
 * Tests the three outcomes of TrueCallerActivity: the provider app is absent, the app is installed
 * with no profile, or a shared profile is verified by the login server. setUp gives AppConfig the
 * application and the local server's base URL. It also registers a failure collector under the
 * TrueCallerLoginCb key of CallbackRegistry. tearDown removes that entry and clears any profile
 * arranged on TruecallerSDK, so a later test starts with neither. The success test replaces the
 * registered callback with a LoginCallback and waits separately for the verification result and
 * for the activity to finish.
 */
package com.login.nativesso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.login.nativesso.LoginServerEndpoint;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.LoginCallback;
import com.login.nativesso.config.ApiEndpoints;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.social.AppConfig;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;

import callbacks.TrueCallerLoginCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrueCallerActivityTest {
    private final List<SsoError> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // The SDK config needs a Context, and ssoUrl sends its requests to the local server before
        // the activity is built.
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        AppConfig.ssoUrl = LoginServerEndpoint.URL;
        // The cast lets failures::add implement TrueCallerLoginCallback, which the compiler allows
        // only for an interface with one abstract method. Every reported SsoError is appended to
        // the list.
        CallbackRegistry.put("TrueCallerLoginCb", (TrueCallerLoginCallback) failures::add);
    }

    @After
    public void tearDown() {
        CallbackRegistry.remove("TrueCallerLoginCb");
        TruecallerSDK.arrangeProfile(null);
    }

    @Test
    public void providerAppMissing_reportsNotInstalledAndCloses() {
        ActivityController<TrueCallerActivity> controller = Robolectric.buildActivity(TrueCallerActivity.class).setup();

        // setup() runs the activity from create through resume, so the failure is already reported
        // when it returns. Code 4012 comes with the not-installed message.
        assertEquals(4012, failures.get(0).getCode());
        assertEquals("TRUECALLER_NOT_INSTALLED", failures.get(0).getMessage());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sharedProfile_isVerifiedByTheLoginServerAndStartsTheSession() throws Exception {
        installProvider();
        TrueProfile profile = new TrueProfile();
        profile.payload = "payload1";
        profile.signature = "sig1";
        TruecallerSDK.arrangeProfile(profile);
        List<TrueProfile> verified = new ArrayList<>();
        // Replaces the failure collector under the same key, so this test records only the
        // verified profile. An error here would show up as a timed-out wait.
        CallbackRegistry.put("TrueCallerLoginCb", new LoginCallback() {
            @Override
            public void onProfileReceived(TrueProfile p) {
                verified.add(p);
            }
        });
        try (LoginServerEndpoint server = new LoginServerEndpoint()) {
            // The ticketId t9 in this reply is the value that loadSession must later return under
            // TICKETID.
            server.reply(ApiEndpoints.truecallerUrl, "{status:'SUCCESS',data:{ssec:'s9',ticketId:'t9',identifier:'98'}}");

            ActivityController<TrueCallerActivity> controller = Robolectric.buildActivity(TrueCallerActivity.class).setup();
            LoginServerEndpoint.await(() -> !verified.isEmpty());

            assertEquals(profile, verified.get(0));
            // The first POST carries the profile payload, which shows that the signed profile is
            // sent to the server for checking.
            assertTrue(server.posted().get(0).contains("payload1"));
            assertEquals("t9", ProfileSaver.loadSession(RuntimeEnvironment.getApplication()).getString("TICKETID"));
            // The activity may finish after the callback has fired, so finishing is awaited on its
            // own.
            LoginServerEndpoint.await(() -> controller.get().isFinishing());
            assertTrue(controller.get().isFinishing());
        }
    }

    /**
     * Adds a package under the provider's name to the shadow package manager. Without it, the
     * activity takes the not-installed path.
     */
    private static void installProvider() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
    }

    @Test
    public void providerWithoutProfile_reportsProviderErrorAndCloses() {
        installProvider();

        ActivityController<TrueCallerActivity> controller = Robolectric.buildActivity(TrueCallerActivity.class).setup();

        // Exactly one failure: the activity reports 4013 and does not also report the
        // not-installed case.
        assertEquals(1, failures.size());
        assertEquals(4013, failures.get(0).getCode());
        assertTrue(controller.get().isFinishing());
    }
}
