/*
 * Handles the server's reply to a Truecaller login request after passing it to the base listener.
 * A SUCCESS status builds a session map from the response data and the stored TGID, then saves it
 * both as the profile and as the session. The Truecaller profile is then reported to the
 * LoginCallback registered under "TrueCallerLoginCb". Any other status, a parse failure or a
 * network error is reported as an error instead. After a reply is handled, the registered callback
 * is removed and the completion listener is notified and then dropped.
 */
package com.login.nativesso.truecaller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.login.nativesso.callback.LoginCallback;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.social.AppConfig;
import com.login.nativesso.preferences.PreferenceHelper;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.ProfileSaver;
import com.truecaller.android.sdk.TrueProfile;

import org.json.JSONObject;

public class TrueCallerResponseHandler extends JsonResponseListener {

    private TrueProfile profile;
    private OnCompleteListener callback;

    public TrueCallerResponseHandler(OnCompleteListener callback, TrueProfile profile) {
        this.callback = callback;
        this.profile = profile;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    @Override
    public void onResponse(JSONObject responce) {
        super.onResponse(responce);
        // The callback is looked up here rather than stored in a field. If it has already been
        // removed, this reply is ignored completely and the completion listener is not called.
        LoginCallback loginCallback = (LoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
        if(loginCallback != null) {
            try {
                // getString throws if the key is missing. That exception is caught below and
                // reported as error 4002.
                String status = responce.getString("status");
                if ("SUCCESS".equalsIgnoreCase(status)) {

                    JSONObject data = responce.getJSONObject("data");
                    // ssec and ticketId are both required. If either is missing, nothing is saved
                    // and the login fails with 4002.
                    String ssec = data.getString("ssec");
                    String ticketId = data.getString("ticketId");

                    // optString is used, so a missing identifier does not fail the login.
                    String identifier = data.optString("identifier");

                    PreferenceHelper helper = PreferenceHelper.getInstance();

                    JSONObject sessionMap = new JSONObject();
                    Context context = AppConfig.getInstance().getContext();
                    sessionMap.put("TGID", helper.getTgid(context));
                    sessionMap.put("SSECID", ssec);
                    sessionMap.put("TICKETID", ticketId);
                    sessionMap.put("SOCIALTYPE", "sso&" + identifier);
                    // tksec is added only when it is present and not JSON null. Otherwise the
                    // session has no TK_SEC key.
                    if (data.has("tksec") && !data.isNull("tksec")) {
                        sessionMap.put("TK_SEC", data.optString("tksec"));
                    }
                    ProfileSaver.saveProfile(context, sessionMap);
                    // Steps run in this order: the profile is saved, CACHED_TIME is reset to 0,
                    // and the session is saved. Only then is success reported.
                    helper.setLong(context, "CACHED_TIME", 0l);
                    helper.saveSession(context, sessionMap);
                    loginCallback.onSuccess(profile);
                } else {
                    // For a non-success status, both message and code must exist. If either is
                    // missing, the catch below reports 4002 instead of the server's error.
                    String message = responce.getString("message");
                    int errorCode = responce.getInt("code");
                    loginCallback.onError(LoginErrors.create(errorCode, message));
                }
            } catch (Exception e) {
                e.printStackTrace();
                loginCallback.onError(LoginErrors.create(4002, "REQUEST_FAILED"));
            }
            // The callback is removed after either outcome, so each registration receives one
            // result.
            CallbackRegistry.remove("TrueCallerLoginCb");
            callback.onComplete();
            callback = null;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        LoginCallback loginCallback = (LoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
        if(loginCallback != null) {
            // Any Volley failure is reported as error 4003, whatever its cause.
            loginCallback.onError(LoginErrors.create(4003, "NETWORK_ERROR"));
            CallbackRegistry.remove("TrueCallerLoginCb");
        }
        // Unlike onResponse, the completion listener here is notified even when no login callback
        // is registered.
        callback.onComplete();
        callback = null;
    }
}
