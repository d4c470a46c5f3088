/* Missing class of the bundled login SDK: its own shared preferences (device id, session, user). */
package com.login.nativesso.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.login.nativesso.model.LoginUser;

import org.json.JSONObject;

public class PreferenceHelper {
    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("nativesso_prefs", Context.MODE_PRIVATE);
    }

    public String getTgid(Context context) {
        return getString("TGID", context);
    }

    public String getString(String key, Context context) {
        return getString(key, "", context);
    }

    public String getString(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public void putString(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public void setLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public void saveSession(Context context, JSONObject session) {
        saveString(context, "SESSION", session.toString());
    }

    public void saveSessionData(Context context, JSONObject session) {
        saveSession(context, session);
    }

    public static void saveLoginUser(Context context, LoginUser user) {
        instance.saveString(context, "LOGIN_USER", user.toString());
    }
}
