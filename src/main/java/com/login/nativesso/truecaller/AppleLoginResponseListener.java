/*
 * Handles the Volley result of an Apple login request and reports it to the LoginCallback2 that
 * was registered in CallbackRegistry under "AppleLoginCb" before the request finished. A response
 * carrying "ssec" is turned into a cached profile and stored through ProfileSaver and
 * PreferenceHelper before success is reported. Every other outcome becomes a failure with an error
 * code. The registry entry is cleared once the outcome has been handled, so a later login must
 * register its callback again.
 */
package com.login.nativesso.truecaller;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.callback.LoginCallback2;
import com.login.nativesso.config.LoginErrors;
import com.login.nativesso.config.Logger;
import com.login.nativesso.config.ProfileSaver;
import com.login.nativesso.exception.ServerException;
import com.login.nativesso.preferences.PreferenceHelper;
import com.login.nativesso.social.AppConfig;

import org.json.JSONObject;

public class AppleLoginResponseListener implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Copied into the saved profile as SOCIALTYPE and into the LAST_SESSION_SRC preference.
     */
    String socialType = "";

    public AppleLoginResponseListener(String socialType) {
        this.socialType = socialType;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // Network failures are reported as code 4003 whether or not the exception object is null;
        // the details are only logged.
        LoginCallback2 callback = (LoginCallback2) CallbackRegistry.get("AppleLoginCb");
        if (callback != null) {
            callback.onFailure(LoginErrors.createError(4003, "NETWORK_ERROR"));
            CallbackRegistry.remove("AppleLoginCb");
        }
        if (e != null) {
            e.printStackTrace();
            Logger.error("NATIVESSO", "Error cause :" + e.getCause() + " ,Error Message :" + e.getMessage());
            NetworkResponse networkResponse = e.networkResponse;
            if (networkResponse != null) {
                Logger.error("NATIVESSO", "Error Http code :" + networkResponse.statusCode);
            }
        }
    }

    @Override
    public void onResponse(String string) {
        // The body carries session secrets, so it is not written to the log
        Logger.log("response string received");

        LoginCallback2 callback = (LoginCallback2) CallbackRegistry.get("AppleLoginCb");
        try {
            JSONObject object = new JSONObject(string);
            Logger.log("response parsed");
            Logger.debug("SSOApp", "AppleUserLogin Response received");
            // getInt throws when "code" is absent, so a body without it goes to the generic catch
            // and ends as REQUEST_FAILED even if it holds "ssec". A 456 with no registered
            // callback falls through to the final removal.
            if (object.getInt("code") == 456) {
                if (callback != null) {
                    callback.onFailure(LoginErrors.createError(456, "USER_OPTED_OUT_GDPR_ERROR"));
                    CallbackRegistry.remove("AppleLoginCb");
                    return;
                }
            } else if (object.has("ssec")) {
                String ssecId = object.getString("ssec");
                // A missing "ticketId" also throws here, which skips the save and reports
                // REQUEST_FAILED.
                String ticketId = object.getString("ticketId");
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                JSONObject cachedProfileJson = new JSONObject();

                Context context = AppConfig.getInstance().getContext();
                cachedProfileJson.put("TGID", preferenceHelper.getTgid(context));
                cachedProfileJson.put("SSECID", ssecId);
                cachedProfileJson.put("TICKETID", ticketId);
                cachedProfileJson.put("SOCIALTYPE", socialType);
                // The optional token is stored only when present and not JSON null, so the saved
                // profile has no TK_SEC key otherwise.
                if (object.has("tksec") && !object.isNull("tksec")) {
                    cachedProfileJson.put("TK_SEC", object.optString("tksec"));
                }

                preferenceHelper.putString(context, "LAST_SESSION_SRC", socialType);
                // The identifier is cleared and the cache time is set to 0 for the new session.
                preferenceHelper.putString(context, "LAST_SESSION_IDENTIFIER", "");
                preferenceHelper.putLong(context, "CACHED_TIME", 0L);

                // The profile is saved before onSuccess runs, so the callback can already read the
                // session data.
                ProfileSaver.save(context, cachedProfileJson);
                preferenceHelper.saveSessionData(context, cachedProfileJson);

                if (callback != null) {
                    callback.onSuccess();
                    CallbackRegistry.remove("AppleLoginCb");
                }
            } else if (callback != null) {
                // A server-supplied code and msg are passed through unchanged; without both, the
                // generic 4002 is used.
                if (object.has("code") && object.has("msg")) {
                    callback.onFailure(LoginErrors.createError(object.getInt("code"), object.getString("msg")));
                    CallbackRegistry.remove("AppleLoginCb");
                } else {
                    callback.onFailure(LoginErrors.createError(4002, "REQUEST_FAILED"));
                    CallbackRegistry.remove("AppleLoginCb");
                }
            }
        } catch (ServerException e) {
            if (callback != null) {
                e.printStackTrace();
                callback.onFailure(LoginErrors.createError(4007, "SERVER_ERROR"));
                CallbackRegistry.remove("AppleLoginCb");
                return;
            }
        } catch (com.login.nativesso.exception.SecurityException e) {
            if (callback != null) {
                e.printStackTrace();
                callback.onFailure(LoginErrors.createError(4008, "SECURITY_ISSUE"));
                CallbackRegistry.remove("AppleLoginCb");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(LoginErrors.createError(4002, "REQUEST_FAILED"));
                CallbackRegistry.remove("AppleLoginCb");
            }
        }

        // Clears the entry on the paths that did not remove it, such as a missing callback or a
        // 456 with no listener; removing an absent key has no effect.
        CallbackRegistry.remove("AppleLoginCb");
    }
}
