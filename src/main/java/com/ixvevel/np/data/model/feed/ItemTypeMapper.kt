/*
 * Maps a feed item's type string to an integer view type by exact, case-sensitive comparison.
 * Null, empty and unrecognised strings all give 0.
 */
package com.ixvevel.np.data.model.feed

import android.text.TextUtils

object ItemTypeMapper {
    @JvmStatic
    fun toViewType(type: String?): Int = when {
        // TextUtils.isEmpty treats null and "" alike, so this branch handles both before any
        // string comparison is made.
        TextUtils.isEmpty(type) -> 0
        type == "html" -> 3
        type == "news" -> 5
        type == "ad" -> 1
        type == "news_video" -> 2
        type == "video" -> 4
        type == "photostory" -> 6
        type == "movie reviews" -> 7
        type == "photo" -> 8
        type == "blogs" -> 9
        type == "df" -> 10
        type == "lb" -> 11
        type == "jokes" -> 12
        type == "hawabazi" -> 13
        type == "funnyphoto" -> 14
        type == "notification" -> 15
        type == "photopreview" -> 16
        // videopreview and scroll_video both map to 34, so callers cannot tell the two types apart
        // from the returned value.
        type == "videopreview" -> 34
        type == "videopreview_inline" -> 17
        type == "photostory_preview" -> 18
        type == "nativepolls" -> 19
        type == "meme" -> 21
        type == "gif" -> 22
        type == "banner_inline" -> 23
        type == "minitv" -> 25
        type == "full_size_article_ad" -> 26
        type == "full_size_photo_ad" -> 27
        type == "photoFeature" -> 28
        type == "recipe" -> 29
        type == "bestseller" -> 30
        type == "mediawire" -> 31
        type == "nps" -> 32
        type == "local_city_widget" -> 33
        type == "scroll_video" -> 34
        type == "type_pager_widget" -> 35
        // The codes are not in ascending order here: trending_widget gets 38, while
        // live_blog_widget further down gets 36.
        type == "trending_widget" -> 38
        type == "photogallery_widget" -> 39
        type == "live_blog_widget" -> 36
        type == "cricket_widget" -> 37
        type == "type_cricscroll_widget" -> 40
        type == "image_banner" -> 41
        type == "image_banner_recommend" -> 42
        else -> 0
    }
}
