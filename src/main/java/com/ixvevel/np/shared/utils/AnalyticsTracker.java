/*
 * Static helpers that send app usage to two sinks: an analytics tracker instance fetched per
 * context for screens, events and timing maps, and the DMP manager for suffix and id events.
 * Events from trackDmpEvent and trackNavigation are dropped when a null context is given or
 * AppUtils reports the device is in the European Union. trackUserData uses shared preferences so
 * that user attributes go out once per calendar day unless the caller marks the user as just
 * authenticated, and it then flushes the DMP queue. The app identifier is read from resources once
 * and cached in a static field.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker;

import com.ixvevel.colombia.dmp.android.DmpManager;

import app.article.parser.ContentUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Filled lazily by getAppIdentifier and static, so it lasts for the process and the resources
     * of the first context passed decide the value.
     */
    private static String appIdentifier;

    /**
     * Pushes queued DMP events out; any exception is caught and dropped, so callers never see a
     * flush failure.
     */
    public static void flushEvents() {
        try {
            DmpManager.getInstance().flush();
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty cache triggers a reload, so an empty resource string is reread on every
     * call. Lowercasing uses the English locale so the value does not change with the device
     * language.
     */
    public static String getAppIdentifier(Context ctx) {
        if (TextUtils.isEmpty(appIdentifier)) {
            appIdentifier = ctx.getString(R.string.app_identifier).toLowerCase(Locale.ENGLISH);
        }
        return appIdentifier;
    }

    /**
     * Returns null for a null publicationId and the name unchanged when empty.
     */
    public static String getLowerItemName(PublicationId publicationId) {
        if (publicationId == null)
            return null;
        String prefix = publicationId.publicationName;
        if (!TextUtils.isEmpty(prefix))
            prefix = prefix.toLowerCase();
        return prefix;
    }

    public static void trackScreen(Context ctx, String screenName) {
        GoogleAnalyticsTracker.getInstance(ctx).trackCampaign(screenName);
    }

    /**
     * A null context also skips sending, because the region check needs it.
     */
    public static void trackDmpEvent(Context ctx, String suffix, String eventId) {
        if (ctx != null && !AppUtils.isInEuropeanUnion(ctx))
            sendDmpEvent(suffix, eventId);
    }

    /**
     * The empty callback ignores the result of addEvent. Each event is also logged under
     * DMP_EVENTS as suffix:id, and any exception is dropped.
     */
    private static void sendDmpEvent(String suffix, String eventId) {
        try {
            DmpManager.getInstance().addEvent(suffix, eventId, result -> {

            });
            AppLogger.debug("DMP_EVENTS", suffix + ":" + eventId);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the contact as a ua event prefixed tel: or eml:, e.g. phone 98765 becomes tel:98765. A
     * null context or an empty value sends nothing.
     */
    public static void trackContact(Context ctx, String email_or_phone, boolean isPhone) {
        if (ctx == null || TextUtils.isEmpty(email_or_phone))
            return;

        String pre = isPhone ? "tel:" : "eml:";

        String eventId = pre + email_or_phone;
        DmpManager.getInstance().addEvent("ua", eventId, result -> {

        });
        AppLogger.debug("DMP_EVENTS", "ua:" + eventId);
    }

    /**
     * Unless isUserAuth is true, attributes are sent only when the stored last_user_data_dmp date
     * differs from today's yyyy-MM-dd, so repeated calls on one day send once. Null context or
     * user sends nothing.
     */
    public static void trackUserData(Context ctx, LoginUser user, boolean isUserAuth) {
        if (ctx == null)
            return;
        if (user == null)
            return;
        SharedPreferences prefs = PrefsHelper.getPreferences(ctx);
        String lastDateStr = ContentUtils.formatNow("yyyy-MM-dd");
        if (!isUserAuth) {
            String val = prefs.getString("last_user_data_dmp", null);
            if (TextUtils.isEmpty(val)
                    || !val.equalsIgnoreCase(lastDateStr)) {
                isUserAuth = true;
            }
        }
        if (isUserAuth) {
            //record user attrs
            prefs.edit().putString("last_user_data_dmp", lastDateStr).apply();
            if (!TextUtils.isEmpty(user.getDob())) {
                //DOB
                String dob = user.getDob().split(" ")[0];
                String dobDmp = ContentUtils.reformatDate(dob, "yyyy-mm-dd", "dd/mm/yyyy");
                sendDmpEvent("DOB", dobDmp);
            }
            if (!TextUtils.isEmpty(user.getGender())) {
                //Gender
                String gen = "F".equalsIgnoreCase(user.getGender()) ? "Female" : "Male";
                sendDmpEvent("Gender", gen);
            }
            // Falls back to Email when no login type has been saved.
            String loginType = PrefsHelper.getPreferences(ctx).getString("key_sso_login_type", "Email");
            sendDmpEvent("Login", loginType);
            // The queued attribute events are flushed straight away rather than left for a later
            // flush.
            flushEvents();
        }
    }

    /**
     * Forwards to the tracker's trackScreen with no extra dimensions.
     */
    public static void trackEvent(Context mContext, String screenName) {
        trackEventWithParams(mContext, screenName, null);
    }

    public static void trackEventWithParams(Context ctx, String screenName, HashMap<Integer, String> extras) {
        if (ctx == null)
            return;
        GoogleAnalyticsTracker.getInstance(ctx).trackScreen(screenName, extras);
    }

    public static void trackNavigation(Context ctx, String campaign, boolean featureSection, boolean profile) {
        if (ctx != null && !AppUtils.isInEuropeanUnion(ctx))
            trackNavigationDetail(ctx, campaign, featureSection, profile);
    }

    /**
     * Builds appId/campaign, adds a section: prefix for feature sections and sends it under srch
     * for profile navigation or int otherwise; e.g. app id abc, campaign sports, featureSection
     * true and profile false give int with section:abc/sports.
     */
    private static void trackNavigationDetail(Context ctx, String campaign, boolean featureSection, boolean profile) {
        String val = getAppIdentifier(ctx) + "/" + campaign;
        String attrsPrefix = profile ? "srch" : "int";
        sendDmpEvent(attrsPrefix, featureSection ? "section:" + val : val);
    }


    public static void trackEventWithCategory(Context mContext, String category, String action, String label) {
        trackEventFull(mContext, category, action, label, null);
    }

    public static void trackEventFull(Context ctx, String category, String action, String label,
                                      HashMap<Integer, String> extras) {
        if (ctx == null)
            return;
        GoogleAnalyticsTracker.getInstance(ctx).trackEvent(category, action, label, extras);
    }

    /**
     * Hands the whole map to the tracker's trackSpeed.
     */
    public static void trackProperties(Context ctx, Map<String, String> data) {
        if (ctx == null)
            return;
        GoogleAnalyticsTracker.getInstance(ctx).trackSpeed(data);
    }
}
