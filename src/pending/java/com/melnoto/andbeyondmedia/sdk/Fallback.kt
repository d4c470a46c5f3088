/*
 * Fallback settings read through c_2-keyed fields: two optional integers and an optional list of
 * banners, all null by default.
 */
package com.melnoto.andbeyondmedia.sdk

import cc.c_2

data class Fallback(
    @c_2("firstlook")
    val firstlook : Int? = null,
    @c_2("other")
    val other : Int? = null,
    @c_2("banners")
    val banners : List<Banner>? = null
){
    /**
     * width and height are var, so they can be changed after parsing; image and url stay fixed.
     */
    data class Banner(
        @c_2("width")
        var width : String? = null,
        @c_2("height")
        var height : String? = null,
        @c_2("image")
        val image : String? = null,
        @c_2("url")
        val url : String? = null,
    )
}
