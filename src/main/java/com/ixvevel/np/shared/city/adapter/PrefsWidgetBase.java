/*
 * Shared helpers for the city widgets: string preferences read and written through PrefsHelper,
 * and title truncation with an ellipsis.
 */
package com.ixvevel.np.shared.city.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvevel.np.shared.ui.PrefsHelper;

public class PrefsWidgetBase {
    public static String getPreference(Context context, String key, String defaultVal) {
        SharedPreferences p = PrefsHelper.getPrefs(context);
        return p.getString(key, defaultVal);
    }

    protected String truncateTitle(String title) {
        return truncate(title, 20);
    }

    /**
     * A string longer than limit keeps its first limit-3 characters plus "...", so the result is
     * exactly limit characters long. For example, limit 20 and 25 characters gives 17 characters
     * plus "...". Null, empty or short strings come back unchanged.
     */
    protected String truncate(String title, int limit) {
        if(!TextUtils.isEmpty(title) && title.length() > limit) {
            return title.substring(0, limit-3)+"...";
        } else {
            return title;
        }
    }

    protected void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
