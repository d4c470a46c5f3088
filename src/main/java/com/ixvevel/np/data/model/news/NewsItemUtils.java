/*
 * Holds one static helper that derives a value from a row's web URL; the class cannot be
 * instantiated or subclassed.
 */
package com.ixvevel.np.data.model.news;

import com.ixvevel.np.data.model.ads.AdItem;

import app.article.parser.ContentUrlBuilder;

/**
 * Static helpers for news items that carry no value of their own for a field.
 */
public final class NewsItemUtils {

    private NewsItemUtils() {
    }

    /**
     * The ad section of an item without an "adsec" value: the section parts of its web URL, joined
     * with "/" (the same parts the detail pages take their ad settings from), or null when the URL
     * has none.
     */
    public static String getAdSection(NewsItem2 item) {
        // The URL is parsed again on every call and nothing is cached, and only a non-null result
        // is joined.
        AdItem spec = ContentUrlBuilder.parseItemFromUri(item.getWebUrl());
        return spec == null ? null : spec.joinWith("/");
    }
}
