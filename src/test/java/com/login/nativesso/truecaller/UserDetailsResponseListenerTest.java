/*
 * Feeds user-details JSON replies straight into UserDetailsResponseListener.onResponse. It checks
 * what reaches the SsoLoginListener registered under GetUserDetailsCb and what stays in the stored
 * session. setUp saves a full session with device id, ssec, ticket and social type, and registers
 * the listener, so every case starts signed in. The cases are a success, a 401, code 456, a reply
 * after the session is cleared, and a success reply without the name fields.
 */
package com.login.nativesso.truecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.SsoLoginListener;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.social.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The login server's user-details reply: the user is built from it, or the session is reset. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsResponseListenerTest {
    private final List<Object> results = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().setContext(context);
        // The ticket t1 saved here is the value the 456 case expects to survive, and device1 is
        // the value the 401 case expects to keep.
        ProfileSaver.saveSession(context, new JSONObject()
                .put("TGID", "device1").put("SSECID", "s1").put("TICKETID", "t1").put("SOCIALTYPE", "sso"));
        CallbackRegistry.put("GetUserDetailsCb", new SsoLoginListener() {
            @Override
            public void onUserDetails(LoginUser user) {
                results.add(user);
            }

            @Override
            public void onError(SsoError error) {
                results.add(error);
            }
        });
    }

    @Test
    public void success_buildsTheUserWithTheStoredSession() throws Exception {
        // onResponse is called on the test thread, so results is filled before the next line
        // without any looper wait.
        new UserDetailsResponseListener().onResponse(new JSONObject(
                "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com',"
                        + "ssoid:'u42',city:'Pune',emailList:{'asha@example.com':'1'}}}"));

        LoginUser user = (LoginUser) results.get(0);
        assertEquals("u42", user.getId());
        // getName joins the first and last name with one space.
        assertEquals("Asha Rao", user.getName());
        assertEquals("asha@example.com", user.getEmail());
        // The listener is removed from the registry once it has been called, so a later reply
        // cannot reach it.
        assertNull(CallbackRegistry.get("GetUserDetailsCb"));
    }

    @Test
    public void unauthorized_reportsNoSessionAndKeepsOnlyTheDeviceId() throws Exception {
        new UserDetailsResponseListener().onResponse(new JSONObject(
                "{status:'FAILURE',code:401,message:'UNAUTHORIZED_ACCESS'}"));

        // The server's 401 is mapped to 4004 rather than passed on. The session is cleared except
        // for TGID, and TICKETID reads back as an empty string, not as a missing key.
        assertEquals(4004, ((SsoError) results.get(0)).getCode());
        JSONObject session = ProfileSaver.loadSession(context);
        assertEquals("device1", session.getString("TGID"));
        assertEquals("", session.getString("TICKETID"));
    }

    @Test
    public void optedOutUser_getsTheGdprErrorAndTheSessionStays() throws Exception {
        new UserDetailsResponseListener().onResponse(new JSONObject("{status:'FAILURE',code:456}"));

        // Unlike 401, code 456 reaches the listener unchanged and the stored ticket stays.
        assertEquals(456, ((SsoError) results.get(0)).getCode());
        assertEquals("t1", ProfileSaver.loadSession(context).getString("TICKETID"));
    }

    @Test
    public void replyAfterTheSessionIsGone_reportsNoSession() throws Exception {
        // The session is cleared first, so even a SUCCESS reply yields 4004, and the listener is
        // still unregistered afterwards.
        LoginErrors.clearSession(context);
        new UserDetailsResponseListener().onResponse(new JSONObject(
                "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com'}}"));

        assertEquals(4004, ((SsoError) results.get(0)).getCode());
        assertNull(CallbackRegistry.get("GetUserDetailsCb"));
    }

    @Test
    public void replyWithoutRequiredName_failsTheRequest() throws Exception {
        // data holds only an email. The missing first and last name turn this SUCCESS reply into
        // error 4002.
        new UserDetailsResponseListener().onResponse(new JSONObject("{status:'SUCCESS',code:200,data:{email:'a@b.in'}}"));

        assertEquals(4002, ((SsoError) results.get(0)).getCode());
    }
}
