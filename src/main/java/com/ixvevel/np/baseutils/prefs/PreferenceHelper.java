/*
 * Hands out SharedPreferences by delegating every lookup to SecurePreferences; getAppPreferences
 * fixes the name to "appPreference", so its callers share one store.
 */
package com.ixvevel.np.baseutils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevel.np.security.storage.SecurePreferences;

public class PreferenceHelper {

    public static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context, "appPreference");
    }

    public static SharedPreferences getPreferences(Context context, String prefName) {
        return SecurePreferences.getPreferences(context, prefName);

    }
}
