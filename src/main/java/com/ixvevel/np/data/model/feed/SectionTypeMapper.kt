/*
 * Maps a section type string to an integer section code by exact match, returning 0 for null,
 * empty or unknown input. Several types share their numbers with ItemTypeMapper, such as news 5
 * and recipe 29. Navigation-style types such as bookmark or search use codes above 100.
 */
package com.ixvevel.np.data.model.feed

import android.text.TextUtils

object SectionTypeMapper {
    @JvmStatic
    fun toSectionType(type: String?): Int = when {
        TextUtils.isEmpty(type) -> 0
        type == "html" -> 3
        type == "news" -> 5
        type == "news_video" -> 2
        type == "video" -> 4
        type == "photostory" -> 6
        type == "movie reviews" -> 7
        type == "photo" -> 8
        type == "blogs" -> 9
        type == "lb" -> 11
        type == "nc" -> 102
        type == "ss" -> 103
        type == "bookmark" -> 104
        type == "upgrade" -> 105
        type == "mn" -> 106
        type == "nptv" -> 111
        type == "section" -> 112
        type == "detail" -> 113
        type == "nativepolls" -> 19
        type == "home" -> 114
        type == "youtube" -> 115
        type == "gp" -> 121
        type == "gvm" -> 122
        type == "gaana" -> 24
        type == "cct" -> 118
        type == "photoFeature" -> 28
        type == "recipe" -> 29
        type == "electionLanding" -> 123
        type == "electionMap" -> 124
        type == "electionCandidate" -> 125
        type == "doNotSellConsent" -> 126
        // clearCache is 128 and clearPref 127, the reverse of the order they are listed in.
        type == "clearCache" -> 128
        type == "clearPref" -> 127
        type == "search" -> 129
        else -> 0
    }
}
