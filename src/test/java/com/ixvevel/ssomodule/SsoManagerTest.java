/*
 * Drives SsoManager against the login server on this machine and checks what SsoUserStorage keeps.
 * Each network test opens a LoginServerEndpoint and arranges JSON replies for the SDK's endpoint
 * URLs. It then calls loginWithCredentials and pumps the main looper until the shared listener has
 * put a user, an error or an exception into results. State is checked on the manager itself and on
 * a second manager started on the same application, which shows the session is kept in app storage
 * rather than in the instance. The storage tests write a LoginUser and read it back directly.
 */
package com.ixvevel.ssomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.login.nativesso.LoginServerEndpoint;
import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.config.ApiEndpoints;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;

import identity.sdk.client.listener.SsoException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sign-in through SsoManager and the login SDK to the login server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SsoManagerTest {
    /**
     * Collects every callback in arrival order, and tests read index 0 as the first outcome. JUnit
     * builds a new test instance per method, so the list starts empty in each test.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * One listener covers all three outcomes. The cast each test makes to LoginUser or SsoError
     * throws ClassCastException if a different outcome came first, so the cast also acts as a
     * check.
     */
    private final SsoUserListener listener = new SsoUserListener() {
        @Override
        public void onUserLoaded(LoginUser user) {
            results.add(user);
        }

        @Override
        public void onError(SsoError error) {
            results.add(error);
        }

        @Override
        public void onException(SsoException exception) {
            results.add(exception);
        }
    };

    /**
     * Returns a manager on which start() has already run, so no test queries or logs in on a
     * manager that was never started.
     */
    private SsoManager startedManager() {
        SsoManager manager = new SsoManager(RuntimeEnvironment.getApplication());
        manager.start();
        return manager;
    }

    @Test
    public void arrangedAccount_signsInKeepsTheUserAndLogsOut() throws Exception {
        try (LoginServerEndpoint server = new LoginServerEndpoint()) {
            SsoManager manager = startedManager();
            // The replies are lenient JSON with single quotes. Both the password check and the
            // user-details reply are arranged before the login call, because the user reaches the
            // listener only from the second reply.
            server.reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'SUCCESS',data:{ssec:'s1',ticketId:'t1'}}");
            server.reply(ApiEndpoints.getUserDetailsUrl,
                    "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com',ssoid:'u42'}}");

            manager.loginWithCredentials("asha@example.com", "secret1", listener);
            // The reply arrives on a network thread, so this loops the main looper until some
            // callback lands. await gives up after about five seconds without failing, which
            // leaves the assertions to report a timeout.
            LoginServerEndpoint.await(() -> !results.isEmpty());

            // The id u42 appears only in the user-details reply, so getting it back shows that
            // both requests ran.
            assertEquals("u42", ((LoginUser) results.get(0)).getId());
            assertTrue(manager.isLoggedIn());
            // The full name is the first and last name from the reply joined by one space.
            assertEquals("Asha Rao", manager.getUserFullName());
            // posted() puts the path before each body; the password must be in the first POST,
            // which is the credential check.
            assertTrue(server.posted().get(0).contains("secret1"));
            // A second manager on the same application must find the stored session when it
            // starts. That may happen asynchronously, hence the wait.
            SsoManager restarted = startedManager();
            LoginServerEndpoint.await(restarted::isLoggedIn);
            assertEquals("the next start keeps the session", "u42", restarted.getUserId());

            // The callbacks are ignored. The assertions that follow run without any wait, so the
            // local state must already be cleared when logout returns.
            manager.logout(RuntimeEnvironment.getApplication(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(SsoError error) {
                }

                @Override
                public void onException(SsoException exception) {
                }
            });
            assertFalse(manager.isLoggedIn());
            assertNull(manager.getUser());
        }
    }

    @Test
    public void wrongPassword_reportsTheServersErrorAndStaysSignedOut() throws Exception {
        try (LoginServerEndpoint server = new LoginServerEndpoint()) {
            SsoManager manager = startedManager();
            server.reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'FAILURE',code:415,message:'WRONG_PASSWORD'}");

            manager.loginWithCredentials("asha@example.com", "wrong", listener);
            LoginServerEndpoint.await(() -> !results.isEmpty());

            // The server's code 415 must reach the listener unchanged as the SsoError code.
            assertEquals(415, ((SsoError) results.get(0)).getCode());
            assertFalse(manager.isLoggedIn());
        }
    }

    @Test
    public void signedInUser_isReadBackAfterARestart() {
        LoginUser user = new LoginUser();
        user.setSsoId("u42");
        user.setFirstName("Asha");
        user.setCity("Pune");
        // The user is written and then read back through storage on the same Context, the way a
        // restart would read it. The city is checked too, so optional fields must also be kept.
        SsoUserStorage.saveSsoUser(RuntimeEnvironment.getApplication(), user);

        LoginUser stored = SsoUserStorage.loadSsoUser(RuntimeEnvironment.getApplication());

        assertEquals("u42", stored.getId());
        assertEquals("Asha", stored.getFirstName());
        assertEquals("Pune", stored.getCity());
    }

    @Test
    public void signedInUserWithTwoEmails_isReadBackAfterARestart() {
        LoginUser user = new LoginUser();
        user.setSsoId("u42");
        // LinkedHashMap keeps the entries in insertion order, but Map equality ignores order. The
        // assertion therefore checks that both addresses and their verification states come back.
        Map<String, String> emails = new LinkedHashMap<>();
        emails.put("asha@example.com", "Verified");
        emails.put("asha.rao@example.com", "Unverified");
        user.setEmailList(emails);
        SsoUserStorage.saveSsoUser(RuntimeEnvironment.getApplication(), user);

        LoginUser stored = SsoUserStorage.loadSsoUser(RuntimeEnvironment.getApplication());

        assertEquals("u42", stored.getId());
        assertEquals(emails, stored.getEmails());
    }
}
