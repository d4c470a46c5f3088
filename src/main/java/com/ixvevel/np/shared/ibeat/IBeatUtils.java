/*
 * Static entry points that wrap tracking data from models into an AdConfig at index 1 and hand it
 * to IBeatManager.report. Each one returns without reporting when a needed input is null. The
 * package-private helpers supply values that IBeatManager puts into its events: the date string,
 * SSO token, split lists and a device id that is created once and then stored.
 */
package com.ixvevel.np.shared.ibeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvevel.np.data.model.IbeatModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.ssomodule.SsoManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class IBeatUtils {


    /**
     * Returns null for null data. Every public caller checks the data first, so the config it
     * returns is never null there.
     */
    private static AdConfig toEvent(IbeatData mediaItemInfo) {
        if (mediaItemInfo == null) {
            return null;
        }
        AdConfig adConfig = new AdConfig();
        adConfig.setIndex(1);
        adConfig.setPrimaryConfig(mediaItemInfo);
        return adConfig;
    }

    /**
     * Gives an English month abbreviation and day with no space, a comma, the year, and then a
     * fixed ", 00.00 AM IST" suffix. The time of day is therefore always the fixed text, while the
     * date comes from the device's default time zone.
     */
    static String currentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMMdd,yyyy", Locale.ENGLISH);
        String date = formatter.format(new Timestamp(System.currentTimeMillis()));
        return date + ", 00.00 AM IST";
    }

    static String getSsoToken(Context context) {
        return SsoManager.getInstance(context).getAppToken();
    }

    /**
     * Blank or whitespace-only text gives null, not an empty list. The pieces are not trimmed, so
     * "a, b" gives ["a", " b"].
     */
    static List<String> splitCsv(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return null;
        }
        return Arrays.asList(text.split(","));
    }

    /**
     * Creates a random UUID on first use and stores it, so later calls return the same id.
     */
    static String getDeviceId(Context context) {
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String id = prefs.getString("unique_device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_device_id", id).apply();
        }
        return id;
    }

    public static void reportArticle(Context context, NewsItem article) {
        if (context == null || article == null || article.getIbeat() == null) {
            return;
        }
        AdConfig adConfig = toEvent(article.getIbeat());
        adConfig.setArticle(article);
        IBeatManager.report(context, adConfig);
    }

    public static void reportCard(Context context, FeedResponse feedResponse, FeedItem item) {
        if (context == null || feedResponse == null || feedResponse.getIbeat() == null || item == null) {
            return;
        }
        AdConfig adConfig = toEvent(feedResponse.getIbeat());
        // The feed item is attached as the article, so IBeatManager fills the event from it
        // through fillWebArticle.
        adConfig.setArticle(item);
        IBeatManager.report(context, adConfig);
    }

    public static void reportModel(Context context, IbeatModel model) {
        if (context == null || model == null || model.getIbeat() == null) {
            return;
        }
        // Without an article or news item, only the common fields and the tracking data's own
        // fields fill the event.
        IBeatManager.report(context, toEvent(model.getIbeat()));
    }

    /** Reports the page view tracking data of one list page. */
    public static void reportFeed(Context context, PagedResponse response) {
        if (context == null || response == null || response.getIbeatInfo() == null) {
            return;
        }
        IBeatManager.report(context, toEvent(response.getIbeatInfo()));
    }

    /**
     * The tracking data is passed separately from the item, and the item fills the event through
     * fillDataItem.
     */
    public static void reportItem(Context context, NewsItem2 item, IbeatData ibeat) {
        if (context == null || item == null || ibeat == null) {
            return;
        }
        AdConfig adConfig = toEvent(ibeat);
        adConfig.setNewsItem(item);
        IBeatManager.report(context, adConfig);
    }

    public static void reportVideo(Context context, ChannelInfo response) {
    }
}
