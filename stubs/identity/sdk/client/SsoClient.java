/* Stand-in for the login SDK's client (the SDK is not served). It keeps the session in the SDK's own
   preferences and talks to the login server through the SDK's requests and reply handlers; the
   login server itself is the local stand-in server. Providers that are not rebuilt (firebase,
   the other apps' sign-in) answer that they are not available. */
package identity.sdk.client;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.login.nativesso.activity.TrueCallerActivity;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.AppSessionCallback;
import com.login.nativesso.callback.CredentialCallback;
import com.login.nativesso.callback.CrossLoginCallback;
import com.login.nativesso.callback.FirebaseCallback;
import com.login.nativesso.callback.LinkCodeCallback;
import com.login.nativesso.callback.LoginCallback;
import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.callback.OtpSendCallback;
import com.login.nativesso.callback.OtpVerifyCallback;
import com.login.nativesso.callback.PasswordResetCallback;
import com.login.nativesso.callback.PinCallback;
import com.login.nativesso.callback.RegistrationCallback;
import com.login.nativesso.callback.RegistrationInfo;
import com.login.nativesso.callback.SsoCallback;
import com.login.nativesso.callback.SsoInitCallback;
import com.login.nativesso.callback.SsoLoginListener;
import com.login.nativesso.callback.SsoTokenCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.callback.UpdateCallback;
import com.login.nativesso.callback.VerificationListener;
import com.login.nativesso.callback.VerifyLinkCallback;
import com.login.nativesso.config.ApiEndpoints;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.model.AppSession;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.model.UpdateResult;
import com.login.nativesso.preferences.PreferenceHelper;
import com.login.nativesso.request.HeaderUrlRequest;
import com.login.nativesso.social.AppConfig;
import com.login.nativesso.truecaller.UserDetailsResponseListener;
import com.truecaller.android.sdk.TrueProfile;

import app.analytics.AnalyticsClient;
import app.analytics.integrations.Integration;

import callbacks.TrueCallerLoginCallback;

import identity.sdk.client.listener.SsoException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import queue.RequestQueueManager;

/**
 * Imitates the login SDK's client: a session saved by ProfileSaver counts only if its TICKETID is
 * non-empty, and getInstance returns null until setInstance is called. Logins and sign-up OTP
 * checks post JSON through the request queue and, on a SUCCESS status, save the reply's ssec and
 * ticketId as the session. Other posts report SUCCESS as success and anything else as an error;
 * network failures give NETWORK_ERROR and unreadable replies give REQUEST_FAILED. Firebase, SSO
 * login and verification fail at once, and the token, registration and link-code requests are
 * empty, so their callbacks are never called. resetPassword sends the identifier from the latest
 * requestPasswordReset.
 */
public class SsoClient implements AnalyticsClient {
    private static final SsoError NO_SESSION = LoginErrors.create(4004, "GLOBAL_SESSION_NOT_EXIST");
    private static final SsoError NOT_AVAILABLE = LoginErrors.create(4011, "NOT_AVAILABLE");
    private static final SsoError NETWORK_ERROR = LoginErrors.create(4003, "NETWORK_ERROR");

    private static SsoClient instance;
    private Context context;
    private final List<Integration<?>> integrations = new ArrayList<>();

    private SsoClient(Context context) {
        this.context = context.getApplicationContext();
        AppConfig.getInstance().setContext(this.context);
    }

    public static SsoClient getInstance() {
        return instance;
    }

    public static void setInstance(SsoClient client) {
        instance = client;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public static class Builder {
        private Context context;
        private final List<Integration.Factory> factories = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addFactory(Integration.Factory factory) {
            factories.add(factory);
            return this;
        }

        /** Each factory gets the settings stored under its key. */
        public SsoClient build(HashMap<String, HashMap<String, String>> config) {
            SsoClient client = new SsoClient(context);
            for (Integration.Factory factory : factories) {
                client.integrations.add(factory.create(config.get(factory.key()), client));
            }
            return client;
        }
    }

    public void initialize(Context context, String authority, String siteId, String channel, String partnerId,
                           String partnerKey, SsoInitCallback callback) {
        this.context = context.getApplicationContext();
        AppConfig.getInstance().setContext(this.context);
        // The authority names the login server; it must be set before the SDK's endpoints are first read.
        if (AppConfig.ssoUrl.isEmpty()) {
            AppConfig.ssoUrl = authority;
        }
        PreferenceHelper.getInstance().saveString(this.context, "channel", channel);
        PreferenceHelper.getInstance().saveString(this.context, "siteId", siteId);
        callback.onSuccess();
    }

    private JSONObject session() {
        try {
            JSONObject session = ProfileSaver.loadSession(context);
            return session != null && session.optString("TICKETID").length() > 0 ? session : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public void findAppSession(AppSessionCallback callback) {
        JSONObject session = session();
        if (session != null) {
            callback.onSessionFound(new AppSession(session.optString("TICKETID")));
        } else {
            callback.onError(NO_SESSION);
        }
    }

    /** Asks the login server for the signed-in user; the SDK's reply handler saves and reports it. */
    public void fetchUserDetail(final SsoUserListener listener) {
        JSONObject session = session();
        if (session == null) {
            listener.onError(NO_SESSION);
            return;
        }
        CallbackRegistry.put("GetUserDetailsCb", new SsoLoginListener() {
            @Override
            public void onUserDetails(LoginUser user) {
                listener.onUserLoaded(user);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("ssec", session.optString("SSECID"));
        headers.put("ticketId", session.optString("TICKETID"));
        UserDetailsResponseListener reply = new UserDetailsResponseListener();
        RequestQueueManager.getInstance().addToRequestQueue(new HeaderUrlRequest(Request.Method.GET, null, reply, reply,
                headers, ApiEndpoints.getUserDetailsUrl));
    }

    public void loadSessionInfo(boolean refresh, SsoUserListener listener) {
        fetchUserDetail(listener);
    }

    /** The SDK's own session is the one its apps share: with one, the app signs in with it. */
    public void crossLogin(CrossLoginCallback callback) {
        if (session() != null) {
            callback.onSuccess();
        } else {
            callback.onError(NO_SESSION);
        }
    }

    public void loginWithSso(SsoCallback callback) {
        callback.onError(NO_SESSION);
    }

    public void loginWithFirebase(String clientId, SsoCallback callback) {
        callback.onError(NOT_AVAILABLE);
    }

    public void loginWithFirebaseToken(String clientId, FirebaseCallback callback) {
        callback.onError(NOT_AVAILABLE);
    }

    public void loginWithCredentials(String identifier, String password, CredentialCallback callback) {
        login(identifier, "password", password, callback);
    }

    public void loginWithMobile(String mobile, String otp, CredentialCallback callback) {
        login(mobile, "otp", otp, callback);
    }

    /** The login server answers SUCCESS with the session's ssec and ticketId, or a code and message. */
    private void login(final String identifier, String secretName, String secret, final CredentialCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("identifier", identifier);
            body.put(secretName, secret);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(ApiEndpoints.verifyLoginOtpPasswordUrl, body, new Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                if (!"SUCCESS".equalsIgnoreCase(reply.optString("status"))) {
                    callback.onError(LoginErrors.create(reply.optInt("code"), reply.optString("message")));
                    return;
                }
                saveSession(identifier, reply.getJSONObject("data"));
                callback.onSuccess();
            }

            @Override
            public void onError(SsoError error) {
                callback.onError(error);
            }
        });
    }

    private void saveSession(String identifier, JSONObject data) throws JSONException {
        JSONObject session = new JSONObject();
        session.put("TGID", PreferenceHelper.getInstance().getTgid(context));
        session.put("SSECID", data.getString("ssec"));
        session.put("TICKETID", data.getString("ticketId"));
        session.put("SOCIALTYPE", "sso&" + identifier);
        ProfileSaver.saveSession(context, session);
    }

    /** Posts the named values; a SUCCESS status is reported as success, anything else as an error. */
    private void request(String url, final SsoCallback callback, String... namesAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(url, body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                if ("SUCCESS".equalsIgnoreCase(reply.optString("status"))) {
                    callback.onSuccess();
                } else {
                    callback.onError(LoginErrors.create(reply.optInt("code"), reply.optString("message")));
                }
            }

            @Override
            public void onError(SsoError error) {
                callback.onError(error);
            }
        });
    }

    private interface Reply {
        void onReply(JSONObject reply) throws JSONException;

        void onError(SsoError error);
    }

    private void post(String url, JSONObject body, final Reply reply) {
        RequestQueueManager.getInstance().addToRequestQueue(new HeaderUrlRequest(Request.Method.POST, body,
                response -> {
                    try {
                        reply.onReply(response);
                    } catch (JSONException e) {
                        reply.onError(LoginErrors.create(4002, "REQUEST_FAILED"));
                    }
                }, (VolleyError error) -> reply.onError(NETWORK_ERROR), null, url));
    }

    /** The provider's screen reports to the callback registered as "TrueCallerLoginCb". */
    public void loginWithTrueCaller(String source, LoginCallback callback) {
        CallbackRegistry.put("TrueCallerLoginCb", new PhoneProfileCallback(callback));
        Intent intent = new Intent(context, TrueCallerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class PhoneProfileCallback implements LoginCallback, TrueCallerLoginCallback {
        private final LoginCallback callback;

        PhoneProfileCallback(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProfileReceived(TrueProfile profile) {
            callback.onProfileReceived(profile);
        }

        @Override
        public void onError(SsoError error) {
            callback.onError(error);
        }

        @Override
        public void onException(SsoException exception) {
            callback.onException(exception);
        }

        @Override
        public void onFailure(SsoError error) {
            callback.onError(error);
        }
    }

    /** The session is dropped here; the login server is told on a best-effort basis. */
    public void logout(Context context, boolean everywhere, LogoutCallback callback) {
        JSONObject session = session();
        if (session != null) {
            post(ApiEndpoints.signOutUserUrl, session, new Reply() {
                @Override
                public void onReply(JSONObject reply) {
                }

                @Override
                public void onError(SsoError error) {
                }
            });
        }
        LoginErrors.clearSession(this.context);
        callback.onSuccess();
    }

    public void updateUserDetail(String name, String email, String mobile, final UpdateCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("email", email);
            body.put("mobile", mobile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(ApiEndpoints.updateUserDetailsUrl, body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                if ("SUCCESS".equalsIgnoreCase(reply.optString("status"))) {
                    callback.onUpdateSuccess(new UpdateResult());
                } else {
                    callback.onError(LoginErrors.create(reply.optInt("code"), reply.optString("message")));
                }
            }

            @Override
            public void onError(SsoError error) {
                callback.onError(error);
            }
        });
    }

    /** No verification service stands in: the stored user is kept. */
    public void requestVerification(String token, VerificationListener listener) {
        listener.onFailure(NOT_AVAILABLE);
    }

    public void registerUser(String firstName, String lastName, String mobile, String email, String passwordHash,
                             boolean subscribe, String privacyChk, String autoLogin, String signUpOnKNBody,
                             RegistrationInfo extraInfo) {
        request(ApiEndpoints.registerUserUrl, extraInfo, "firstName", firstName, "lastName", lastName,
                "mobile", mobile, "email", email, "password", passwordHash, "subscribe", String.valueOf(subscribe),
                "termsAccepted", privacyChk, "shareDataAllowed", autoLogin, "signUpOnKNBody", signUpOnKNBody);
    }

    public void requestTokenForEmail(String email, SsoTokenCallback callback) {
    }

    public void requestTokenForMobile(String mobile, SsoTokenCallback callback) {
    }

    public void sendOtp(String email, String mobile, OtpSendCallback callback) {
        request(ApiEndpoints.resendSignUpOtpUrl, callback, "email", email, "mobile", mobile);
    }

    /** A verified sign-up signs the user in: the login server answers with the session, as for a login. */
    public void verifyOtp(final String email, final String mobile, String otp, final OtpVerifyCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("mobile", mobile);
            body.put("otp", otp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(ApiEndpoints.verifySignUpOtpUrl, body, new Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                if (!"SUCCESS".equalsIgnoreCase(reply.optString("status"))) {
                    callback.onError(LoginErrors.create(reply.optInt("code"), reply.optString("message")));
                    return;
                }
                saveSession(email.isEmpty() ? mobile : email, reply.getJSONObject("data"));
                callback.onSuccess();
            }

            @Override
            public void onError(SsoError error) {
                callback.onError(error);
            }
        });
    }

    public void requestEmailCode(String email, PinCallback callback) {
        request(ApiEndpoints.addAlternateEmailUrl, callback, "email", email);
    }

    public void requestSmsCode(String mobile, PinCallback callback) {
        request(ApiEndpoints.updateMobileUrl, callback, "mobile", mobile);
    }

    public void verifyRegistration(String channel, String fullName, String email, String mobile, String otp,
                                   RegistrationCallback callback) {
    }

    public void requestLinkCodeEmail(String email, String channelSiteId, String redirectUrl, String returnUrl,
                                     LinkCodeCallback callback) {
    }

    public void requestLinkCodeMobile(String mobile, String channelSiteId, String redirectUrl, String returnUrl,
                                      LinkCodeCallback callback) {
    }

    public void verifyLinkCode(String email, String mobile, String linkCode, VerifyLinkCallback callback) {
        request(email.isEmpty() ? ApiEndpoints.verifyMobileUrl : ApiEndpoints.verifyAlternateEmailUrl, callback,
                "email", email, "mobile", mobile, "otp", linkCode);
    }

    /** The account whose password reset was asked for last; the reset itself names only the code. */
    private String resetIdentifier = "";

    public void requestPasswordReset(String username, String channel, PasswordResetCallback callback) {
        resetIdentifier = username;
        request(ApiEndpoints.getForgotPasswordOtpUrl, callback, "identifier", username, "channel", channel);
    }

    public void resetPassword(String passwordHash, String token, PasswordResetCallback callback) {
        request(ApiEndpoints.verifyForgotPasswordUrl, callback, "identifier", resetIdentifier, "otp", token,
                "password", passwordHash);
    }
}
