/*
 * Handles the server's reply to a Google One Tap login request. A reply whose data carries ssec
 * and ticket is turned into a stored session (TGID, SSECID, TICKETID, SOCIALTYPE and an optional
 * TK_SEC), and the GoogleOneTapCallback is told of success. A GDPR opt-out, an error payload, a
 * thrown exception or a Volley failure is reported to the same callback as a LoginErrors value
 * instead. The callback is looked up in CallbackRegistry under "GoogleOneTapLoginCb" and removed
 * after it is notified.
 */
package com.login.nativesso.truecaller;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.GoogleOneTapCallback;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.Logger;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.exception.SecurityException;
import com.login.nativesso.exception.ServerException;
import com.login.nativesso.preferences.PreferenceHelper;
import com.login.nativesso.social.AppConfig;

import org.json.JSONObject;

public class GoogleOneTapResponseListener extends BaseResponseListener {

    @Override
    public void onResponse(JSONObject response) {

        Logger.debug("GoogleOneTapLogin onResponse received");
        GoogleOneTapCallback googleOneTapCallback = (GoogleOneTapCallback)
                CallbackRegistry.get("GoogleOneTapLoginCb");
        try {
            Logger.info("SSOApp", "Social Response received");
            JSONObject data = response.getJSONObject("data");
            // data must hold an integer code even on success; if it is missing, getInt throws
            // JSONException and the generic catch reports REQUEST_FAILED before ssec is looked at.
            // Code 456 wins over any ssec in the same reply.
            if (data.getInt("code") == 456) {
                // With no callback registered, the 456 case does not return and falls through to
                // the removal and super.onResponse at the end.
                if (googleOneTapCallback != null) {
                    googleOneTapCallback.onError(LoginErrors.create(456,
                            "USER_OPTED_OUT_GDPR_ERROR"));
                    CallbackRegistry.remove("GoogleOneTapLoginCb");
                    return;
                }
            } else if (data.has("ssec")) {
                // ssec and ticket are both required; a reply with ssec but no ticket throws before
                // anything is saved and ends as REQUEST_FAILED.
                String ssecId = data.getString("ssec");
                String ticketId = data.getString("ticket");
                PreferenceHelper helper = PreferenceHelper.getInstance();
                JSONObject session = new JSONObject();
                Context context = AppConfig.getInstance().getContext();
                session.put("TGID", helper.getTgid(context));
                session.put("SSECID", ssecId);
                session.put("TICKETID", ticketId);
                session.put("SOCIALTYPE", "googleonetap");
                // TK_SEC is stored only when tksec is present and not JSON null, so readers of the
                // session must treat it as optional.
                if (data.has("tksec") && !data.isNull("tksec")) {
                    session.put("TK_SEC", data.optString("tksec"));
                }
                helper.putString(context, "LAST_SESSION_SRC", "googleonetap");
                helper.putString(context, "LAST_SESSION_IDENTIFIER", "");
                // Zeroing CACHED_TIME drops the timestamp that UserDetailsResponseListener writes
                // when it saves a LoginUser.
                helper.putLong(context, "CACHED_TIME", 0L);
                // The session is written through both ProfileSaver and PreferenceHelper before the
                // callback hears of success.
                ProfileSaver.saveSession(context, session);
                helper.saveSession(context, session);
                if (googleOneTapCallback != null) {
                    googleOneTapCallback.onSuccess();
                    CallbackRegistry.remove("GoogleOneTapLoginCb");
                }
            } else {
                if (googleOneTapCallback != null) {
                    int code = 0;
                    String msg = "";
                    // Without both "code" and "msg", REQUEST_FAILED is reported. The listener is
                    // removed either way.
                    if (data.has("code") && data.has("msg")) {
                        code = data.getInt("code");
                        msg = data.getString("msg");
                        googleOneTapCallback.onError(LoginErrors.create(code, msg));
                        CallbackRegistry.remove("GoogleOneTapLoginCb");
                    } else {
                        googleOneTapCallback.onError(LoginErrors.create(4002, "REQUEST_FAILED"));
                        CallbackRegistry.remove("GoogleOneTapLoginCb");
                    }
                }
            }
        }  catch (ServerException e) {
                // Error paths that notify a callback return early and skip super.onResponse; with
                // no callback they fall through to it.
                if (googleOneTapCallback != null) {
                    e.printStackTrace();
                    googleOneTapCallback.onError(LoginErrors.create(4007, "SERVER_ERROR"));
                    CallbackRegistry.remove("GoogleOneTapLoginCb");
                    return;

                }
        } catch (SecurityException se) {
            if (googleOneTapCallback != null) {
                se.printStackTrace();
                googleOneTapCallback.onError(LoginErrors.create(4008, "SECURITY_ISSUE"));
                CallbackRegistry.remove("GoogleOneTapLoginCb");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (googleOneTapCallback != null) {
                googleOneTapCallback.onError(LoginErrors.create(4002, "REQUEST_FAILED"));
                CallbackRegistry.remove("GoogleOneTapLoginCb");
            }
        }

        // Reached on success, on an error payload, after the generic catch, and whenever no
        // callback was registered, so only these paths pass the response on to
        // BaseResponseListener.
        CallbackRegistry.remove("GoogleOneTapLoginCb");
        super.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.debug("Error: " + error);

        GoogleOneTapCallback onLoginListener = (GoogleOneTapCallback)
                CallbackRegistry.get("GoogleOneTapLoginCb");
        // Any Volley failure is reported as NETWORK_ERROR 4003 whatever its HTTP status; the
        // status is only logged.
        if (onLoginListener != null) {
            onLoginListener.onError(LoginErrors.create(4003, "NETWORK_ERROR"));
            CallbackRegistry.remove("GoogleOneTapLoginCb");
        }
        // error may be null; the check guards only the logging, and super still receives the
        // error.
        if (error != null) {
            error.printStackTrace();
            Logger.error("NATIVESSO", "Error cause :" + error.getCause() +
                    " ,Error Message :" + error.getMessage());
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                Logger.error("NATIVESSO", "Error Http code :" + response.statusCode);
            }
        }

        super.onErrorResponse(error);
    }
}
