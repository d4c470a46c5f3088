/* Missing class of the bundled login SDK: stores the session and profile that the login server returns. */
package com.login.nativesso.config;

import android.content.Context;
import android.text.TextUtils;

import com.login.nativesso.preferences.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSaver {

    /** The value under key, or null when it is absent or JSON null. */
    public static String getStringValue(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    /** The stored session, or null when none was saved. */
    public static JSONObject loadSession(Context context) throws JSONException {
        String session = PreferenceHelper.getInstance().getString("SESSION", context);
        return TextUtils.isEmpty(session) ? null : new JSONObject(session);
    }

    public static void saveSession(Context context, JSONObject session) {
        PreferenceHelper.getInstance().saveSession(context, session);
    }

    public static void saveProfile(Context context, JSONObject profile) {
        PreferenceHelper.getInstance().saveString(context, "PROFILE", profile.toString());
    }

    public static void save(Context context, JSONObject profile) {
        saveProfile(context, profile);
    }

    public static void saveSecureValue(Context context, String key, String value) {
        PreferenceHelper.getInstance().saveString(context, key != null ? key : "CSUT_CSSEC", value);
    }
}
