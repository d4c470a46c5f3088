/*
 * Turns a section type string into a numeric id by exact, case-sensitive match. Null, empty or
 * unknown strings give 0, "html" and "htmlview" share 4, and no string gives 18.
 */
package com.ixvevel.np.data.model.section

import android.text.TextUtils

object AdTypeMapper {
    @JvmStatic
    fun getSectionTypeId(type: String?): Int {
        if (TextUtils.isEmpty(type)) {
            return 0
        }

        // Keys must match exactly, including the space in "movie reviews" and the casing of
        // "homeBottom" and "selectiveNews".
        return when (type) {
            "homeBottom" -> 1
            "news" -> 2
            "movie reviews" -> 3
            "html", "htmlview" -> 4
            "htmlviewmirror" -> 5
            "biz" -> 6
            "photo" -> 7
            "video" -> 8
            "mixed" -> 9
            "blogs" -> 10
            "home" -> 11
            "apps" -> 12
            "jokes" -> 13
            "hawabazi" -> 14
            "funnyphoto" -> 15
            "nptv" -> 16
            "nativepolls" -> 17
            "gvm" -> 19
            "gallery" -> 20
            "local_city" -> 21
            "deeplink" -> 22
            "brief" -> 23
            "recommend_news" -> 24
            "recommend_news_ctn" -> 25
            "selectiveNews" -> 26
            "image_banner" -> 27
            "cricket_widget" -> 28
            "photogallery_widget" -> 29
            "trending_widget" -> 30
            "scroll_video" -> 31
            "type_pager_widget" -> 32
            "local_city_widget" -> 33
            "ad" -> 34
            else -> 0
        }
    }
}
