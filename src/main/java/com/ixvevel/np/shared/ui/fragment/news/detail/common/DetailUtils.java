/*
 * Static helpers for detail screens: they turn news items into short-keyed JSON objects and map
 * section ids 10005 to 10008 to localized titles and keys. They also check whether login is still
 * needed and whether text-to-speech can run.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.common;

import android.content.Context;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.article2.CategorizedStoryItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager;
import com.ixvevel.ssomodule.SsoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailUtils {
    /**
     * Each key is filled from the matching getter. A CategorizedStoryItem gets tn 7 plus gn, ct
     * and cr, and anything else gets tn 5. A JSONException is logged, and the fields put so far
     * are returned. Example: a plain NewsItem yields id, wu, dm, tn 5, hl, imageid and dl.
     */
    public static JSONObject newsToJson(NewsItem newsItem) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", newsItem.getUID());
            json.put("wu", newsItem.getWebURL());
            json.put("dm", newsItem.getDomain());
            if (newsItem instanceof CategorizedStoryItem) {
                json.put("tn", 7);
                json.put("dm", newsItem.getDomain());
                json.put("tn", 7);
                json.put("gn", ((CategorizedStoryItem) newsItem).getGroupName());
                json.put("ct", ((CategorizedStoryItem) newsItem).getCategory());
                json.put("cr", ((CategorizedStoryItem) newsItem).getScore());
            } else {
                json.put("tn", 5);
            }
            json.put("hl", newsItem.getTitle());
            json.put("imageid", newsItem.getImageId());
            json.put("dl", newsItem.getDateLine());

        } catch (JSONException exception) {
            AppLogger.printException(exception);
        }
        return json;
    }

    /**
     * Same layout for NewsItem2; items that are neither FeedItem nor CategorizedStoryItem get no
     * "dm" or "tn".
     */
    public static JSONObject itemToJson(NewsItem2 newsItem) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", newsItem.getUID());
            json.put("wu", newsItem.getLink());
            // FeedItem is tested first, so an item that is also a CategorizedStoryItem gets tn 5
            // and no gn, ct or cr.
            if (newsItem instanceof FeedItem) {
                json.put("dm", ((FeedItem) newsItem).getDomain());
                json.put("tn", 5);
            } else if (newsItem instanceof CategorizedStoryItem) {
                json.put("dm", ((CategorizedStoryItem) newsItem).getDomain());
                json.put("tn", 7);
                json.put("gn", ((CategorizedStoryItem) newsItem).getGroupName());
                json.put("ct", ((CategorizedStoryItem) newsItem).getCategory());
                json.put("cr", ((CategorizedStoryItem) newsItem).getScore());
            }

            json.put("hl", newsItem.getTitle());
            json.put("imageid", newsItem.getImageId());
            json.put("dl", newsItem.getDateLine());

        } catch (JSONException exception) {
            AppLogger.printException(exception);
        }
        return json;
    }

    /**
     * 10005 and 10006 give the related-news and related-videos titles, 10007 and 10008 both give
     * the same recommended title, and any other id returns null. The ids match getSectionKey.
     */
    public static String getSectionTitle(Context ctx, int adId) {
        String toolbarTitle = null;
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(ctx);
        switch (adId) {
            case 10005:
                toolbarTitle = localizedStrings.getRelatedNews();
                break;
            case 10006:
                toolbarTitle = localizedStrings.getRelatedVideos();
                break;
            case 10007:
                toolbarTitle = localizedStrings.getRecommendedColombia();
                break;
            case 10008:
                toolbarTitle = localizedStrings.getRecommendedColombia();
                break;
        }
        return toolbarTitle;
    }


    /**
     * A null context or no SSO session means login is needed. With a session, login is still
     * needed unless the feed settings report it dismissed.
     */
    public static boolean isLoginNeeded(final Context context) {
        if (null == context) {
            return true;
        }
        SsoManager ssoManager = SsoManager.getInstance(context);
        boolean sessionActive = ssoManager.isLoggedIn();
        if (!sessionActive) {
            return true;
        }
        return !MasterFeedManager.getFeedSettings(context).isLoginDismissed();

    }

    public static boolean isTtsAvailable(Context context) {
        // The feed flag is checked first, so TtsManager is never obtained when TTS is off.
        if (!MasterFeedManager.getFeedSettings(context).getTtsEnabled()) {
            return false;
        }
        TtsManager ttsManager = TtsManager.getInstance(context);
        return ttsManager.isLocaleReady();
    }

    /**
     * Pairs with getSectionTitle: 10005 and 10006 map to "related", 10007 and 10008 to "colombia",
     * and any other id to null.
     */
    public static String getSectionKey(int adId) {
        switch (adId) {
            case 10005:
            case 10006:
                return "related";
            case 10007:
            case 10008:
                return "colombia";
            default:
                return null;
        }
    }

    /**
     * Only view type 9 counts.
     */
    public static boolean isSpecialType(int viewType) {
        return viewType == 9;
    }

}
