/*
 * One-time migration of settings from an older install into the default preferences.
 * migrateSettings checks a done flag and runs migrateHomePageSettings only for upgraded installs.
 * It then sets the flag, so a fresh install is also marked done and never migrates.
 * migrateHomePageSettings maps old home page values (text size, video autoplay, image download
 * networks) to new keys. It then applies the saved push feed's notification settings and tags,
 * signs out a stored SSO user, clears the three old preference files and applies the collected
 * values.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.login.nativesso.model.LoginUser;
import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.notification.QuietTime;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.ssomodule.SsoManager;
import com.ixvevel.calvebex.models.DefaultSettings;
import com.ixvevel.calvebex.models.EventModel;

import app.article.parser.SerialUtils;
import identity.sdk.client.listener.SsoException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsMigrator {

    public static void migrateSettings(Context context) {
        try {

            SharedPreferences defPrefs = PrefsHelper.getDefaultPrefs(context);
            // An exception anywhere before the flag is written is logged and leaves the flag
            // unset, so the next call tries the migration again.
            if (defPrefs.getBoolean("keyUserSettingMigration", false)) {
                return;
            }
            if (AppUtils.isUpgradedInstall(context)) {
                migrateHomePageSettings(context);
            }

            defPrefs.edit().putBoolean("keyUserSettingMigration", true).apply();

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    private static void logoutAndRemoveKey(final Context context, final LoginUser user, final SharedPreferences.Editor prefsEditor, final String key) {

        // Signs out through SsoManager. Only on success is the key removed from the
        // default-preferences editor passed in, which is then applied; exceptions and errors are
        // ignored.
        if (user == null || context == null) {
            return;
        }

        SsoManager ssoManager = SsoManager.getInstance(context);
        ssoManager.logout(context, new LogoutCallback() {

            @Override
            public void onSuccess() {
                try {
                    if (prefsEditor != null) {
                        prefsEditor.remove(key).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(SsoException sdkError) {

            }

            @Override
            public void onError(SsoError loginError) {

            }
        });

    }

    private static void applyNotificationSettings(Context context, DefaultSettings defaultSettings, SharedPreferences.Editor prefsEditor) {

        if (defaultSettings != null) {
            // Notifications count as enabled unless the old value is 0, so a missing value enables
            // them. The silent period, by contrast, needs the value 1.
            boolean enabled = !"0".equalsIgnoreCase(defaultSettings.getIsnotificationenable());
            prefsEditor.putBoolean("notificationEnabled", enabled);

            savePushTags(context, defaultSettings.getEvents(), enabled);

            prefsEditor.putBoolean("notificationSilentPeriodEnabled", "1".equalsIgnoreCase(defaultSettings.getIsnightmodeon()));
            // The old quiet hours are copied as they stand.
            QuietTime.setQuietHours(context, defaultSettings.getFromTime(), defaultSettings.getToTime());
        }

    }

    public static void migrateHomePageSettings(Context context) {
        SharedPreferences defPrefs = PrefsHelper.getDefaultPrefs(context);
        final SharedPreferences.Editor prefsEditor = defPrefs.edit();

        SharedPreferences prefs = context.getSharedPreferences("HomePageSettings", Context.MODE_PRIVATE);
        if (prefs != null) {
            Map<String, ?> prefsMap = prefs.getAll();
            // With no old home page, push or login settings there is nothing to migrate and no
            // old file is cleared.
            if ((prefsMap == null || prefsMap.size() == 0)
                    && context.getSharedPreferences("PUSH_SAVED_FEED", Context.MODE_PRIVATE).getAll().isEmpty()
                    && context.getSharedPreferences("sso_user", Context.MODE_PRIVATE).getAll().isEmpty()) {
                return;
            }

            if (prefs.contains("key_text_size")) {
                // Old sizes map to a fontSize index: 5 gives 0, 14 gives 2, and anything else,
                // including the default 1, gives 1.
                int prefVal = prefs.getInt("key_text_size", 1);
                int themeTextSize;
                if (prefVal == 5) {
                    themeTextSize = 0;
                } else if (prefVal == 14) {
                    themeTextSize = 2;
                } else {
                    themeTextSize = 1;
                }
                prefsEditor.putInt("fontSize", themeTextSize);
            }

            if (prefs.contains("VIDEO_PLAY_STATUS")) {
                String statusStr = prefs.getString("VIDEO_PLAY_STATUS", "");
                // Never gives 0, and a comma-separated list of networks gives 2. Any other value,
                // including an empty one, gives 1.
                int newVal = 1;
                if ("Never".equalsIgnoreCase(statusStr)) {
                    newVal = 0;
                } else if (!TextUtils.isEmpty(statusStr) && statusStr.contains(",")) {
                    newVal = 2;
                }
                prefsEditor.putInt("videoAutoPlay", newVal);
            }

            //Images Download
            Set<String> themeSet = ThemeUtils.syncImageNetworks;
            if (prefs.contains("IMAGE_DOWNLOAD_STATUS")) {
                String imgDowloadStatus = prefs.getString("IMAGE_DOWNLOAD_STATUS", "");
                // no_settings empties the set; otherwise each network whose label is missing from
                // the old string is removed. For example, WIFI,3G keeps wifi and 3g but drops 2g,
                // which needs the label 2G (always). An empty string leaves the set as it is, but
                // the set is still saved.
                if (!TextUtils.isEmpty(imgDowloadStatus)) {
                    if (imgDowloadStatus.equalsIgnoreCase("no_settings")) {
                        themeSet.clear();
                    }
                    if (!imgDowloadStatus.contains("WIFI")) {
                        themeSet.remove("wifi");
                    }
                    if (!imgDowloadStatus.contains("3G")) {
                        themeSet.remove("3g");
                    }
                    if (!imgDowloadStatus.contains("2G (always)")) {
                        themeSet.remove("2g");
                    }
                }
                prefsEditor.putStringSet("syncImages", themeSet);
            }

            SharedPreferences pushPrefs = context.getSharedPreferences("PUSH_SAVED_FEED", Context.MODE_PRIVATE);
            String serverMessage = pushPrefs.getString("PUSH_SAVED_FEED", "");
            if (!TextUtils.isEmpty(serverMessage)) {
                // The feed is a serialized DefaultSettings; if it decodes to another type, the
                // cast throws and the exception reaches the caller before any old file is cleared.
                DefaultSettings message = (DefaultSettings) SerialUtils.decodeObject(serverMessage);
                applyNotificationSettings(context, message, prefsEditor);
            }

            SharedPreferences ssoPref = context.getSharedPreferences("sso_user", Context.MODE_PRIVATE);
            String ssoUser = ssoPref.getString("sso_user", "");
            if (!TextUtils.isEmpty(ssoUser)) {
                // A stored user is decoded and signed out; the key removal happens only through
                // the logout success callback.
                LoginUser msg = (LoginUser) SerialUtils.decodeObject(ssoUser);
                logoutAndRemoveKey(context, msg, prefsEditor, "sso_user");
            }
            // The old files are cleared only when no earlier step threw, and the new values are
            // applied last.
            prefs.edit().clear().apply();
            pushPrefs.edit().clear().apply();
            ssoPref.edit().clear().apply();
            prefsEditor.apply();
        }

    }

    private static void savePushTags(Context context, ArrayList<EventModel> lstEventList, boolean isNotificationEnabled) {

        // A null or empty event list leaves notifcationPushTags and its migrated flag untouched.
        if (lstEventList != null && lstEventList.size() > 0) {

            Set<String> notifcationPushTagsmigratedorfromserverset = new java.util.HashSet<>();
            for (EventModel eventModel : lstEventList) {
                String eventTagName = eventModel.getEnglishTag();
                // Only events whose status is true are kept. Each known English tag maps to a
                // display name, and both entertainment spellings give Entertainment. Unknown tags
                // are dropped, and duplicates collapse in the set.
                boolean eventStatus = "true".equalsIgnoreCase(eventModel.getEventstatus());
                if (eventStatus && "important".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Important");
                } else if (eventStatus && "business".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Business");
                } else if (eventStatus && ("entertainment".equalsIgnoreCase(eventTagName) || "entartainment".equalsIgnoreCase(eventTagName))) {
                    notifcationPushTagsmigratedorfromserverset.add("Entertainment");
                } else if (eventStatus && "news".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("News");
                } else if (eventStatus && "tech".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Tech");
                } else if (eventStatus && "cricket".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Cricket");
                } else if (eventStatus && "horoscope".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Horoscope");
                } else if (eventStatus && "sports".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Sports");
                } else if (eventStatus && "lifestyle".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("LifeStyle");
                } else if (eventStatus && "moviereview".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("MovieReview");
                } else if (eventStatus && "photogallery".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Photo Gallery");
                } else if (eventStatus && "video".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Video");
                } else if (eventStatus && "other sports".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Other Sports");
                } else if (eventStatus && "top news".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Top News");
                } else if (eventStatus && "gadgets".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Gadgets");
                } else if (eventStatus && "cinema".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Cinema");
                } else if (eventStatus && "social".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Social");
                } else if (eventStatus && "astro".equalsIgnoreCase(eventTagName)) {
                    notifcationPushTagsmigratedorfromserverset.add("Astro");
                }
            }

            SharedPreferences mDefPrefs = PrefsHelper.getDefaultPrefs(context);
            SharedPreferences.Editor prefsEditor = mDefPrefs.edit();


            // The tag set and the flag marking it as migrated are written to the default
            // preferences through a separate editor.
            prefsEditor.putStringSet("notifcationPushTags", notifcationPushTagsmigratedorfromserverset).apply();

            prefsEditor.putBoolean("notifcationPushTagsmigratedorfromserverset", true);
            prefsEditor.apply();
        }

    }
}
