/*
 * Wraps an ArticleModel as a minimal FeedItem so it can be handled like other feed entries.
 * createFeedItem computes the item's URL once through getSectionTitle, which maps the article's
 * template name to one of the ContentUtils URL builders. It captures that URL together with the
 * given type, the given title and the model's language value as the UID. Most other feed accessors
 * return null or false, or do nothing. The deep link is the one value read from the model each
 * time it is asked for.
 */
package com.ixvevel.np.shared.utils;

import android.util.JsonReader;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;

import app.article.parser.ContentUtils;

public class SectionItemFactory {

    /**
     * Despite its name, this returns a URL string for the article. The template text is first
     * mapped to an int and then to a builder, so an unmatched template falls through to
     * buildTaggedUrl. For example, template "photo" gives 5, which calls buildUrl with the
     * language and key.
     */
    private static String getSectionTitle(UrlConfig urlConfig, ArticleModel articleModel) {
        try {
            String title = "";
            int value = -1;
            title = ContentUtils.firstNonEmpty(articleModel.getTemplate(), title);
            switch (title) {
                case "lb":
                    value = 4;
                    break;
                case "html":
                    value = 6;
                    break;
                case "movie reviews":
                    value = 3;
                    break;
                case "news":
                    value = 7;
                    break;
                case "photo":
                    value = 5;
                    break;
                case "photoFeature":
                    value = 0;
                    break;
                case "news_video":
                    value = 8;
                    break;
                case "recipe":
                    value = 1;
                    break;
                case "photostory":
                    value = 2;
                    break;
            }
            switch (value) {
                case 6:
                    // For "html", the model's language value itself is returned, with no builder
                    // involved.
                    return articleModel.getLanguage();
                case 5:
                    return ContentUtils.buildUrl(urlConfig, articleModel.getLanguage(), articleModel.getKey());
                case 4:
                    return ContentUtils.buildMsidUrl(urlConfig, articleModel.getLanguage());
                case 3:
                    return ContentUtils.buildUrlWithSuffix(urlConfig, articleModel.getLanguage(), articleModel.getKey(), null);
                case 2:
                    return ContentUtils.buildUrlWithSd(urlConfig, articleModel.getLanguage(), articleModel.getKey(), null);
                case 1:
                    return ContentUtils.buildStoryUrl(urlConfig, articleModel.getLanguage(), articleModel.getKey(), null, null);
                case 0:
                    return ContentUtils.buildAltUrl(urlConfig, articleModel.getLanguage(), articleModel.getKey(), null, null);
                default:
                    return ContentUtils.buildTaggedUrl(urlConfig, articleModel.getLanguage(), articleModel.getKey(), null, null);
            }
        } catch (Exception e) {
            // Any exception, from the model or a builder, is logged, and the method then returns
            // an empty string.
            AppLogger.printException(e);
        }
        return "";
    }

    public static NewsItem2 createFeedItem(final int type, UrlConfig urlConfig, String name, ArticleModel articleModel) {
        final CharSequence sequence = name;
        final CharSequence finalSequence = sequence;
        // The UID is the model's language value, read once at creation.
        final String uid = articleModel.getLanguage();
        // The URL is built once here, and getWebUrl and getShareUrl both return this same string.
        final String url = getSectionTitle(urlConfig, articleModel);
        return new FeedItem(null) {

            @Override
            public int getType() {
                return type;
            }

            @Override
            public CharSequence getTitle() {
                return finalSequence;
            }

            @Override
            public String getUID() {
                return uid;
            }

            @Override
            public String getWebUrl() {
                return url;
            }

            public String getShareUrl() {
                return url;
            }

            @Override
            public String getDeepLink() {
                // Unlike the captured fields, the deep link is read from the model on every call,
                // so later changes to the model show through.
                return articleModel.getDeepLink();
            }

            @Override
            public CharSequence getSynopsis() {
                return null;
            }

            @Override
            public String getDateLine() {
                return null;
            }
            // The item is always valid and has no image, author, section or feature data. prepare
            // and reset do nothing.
            public boolean isValid() {
                return true;
            }
            public ImageInfo getImageInfo() {
                return null;
            }
            public String getImageUrl() {
                return null;
            }
            public FeatureInfo getFeatureInfo() {
                return null;
            }
            public boolean isPremium() {
                return false;
            }
            public String getSectionName() {
                return null;
            }
            public boolean isSponsored() {
                return false;
            }
            public void prepare() {

            }
            // This always returns null, so the item cannot be rebuilt from JSON.
            public FeedItem fromJson(JsonReader reader) {
                return null;
            }
            public void reset() {

            }
            public String getAuthor() {
                return null;
            }
        };
    }
}
