package com.melnoto.andbeyondmedia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so absent JSON keys leave nulls rather than
 * failing.
 */
data class Fallback(
    @SerializedName("firstlook")
    val firstlook : Int? = null,
    @SerializedName("other")
    val other : Int? = null,
    @SerializedName("banners")
    val banners : List<Banner>? = null
){
    /**
     * Width and height are kept as strings, so callers must parse them.
     */
    data class Banner(
        @SerializedName("width")
        var width : String? = null,
        @SerializedName("height")
        var height : String? = null,
        @SerializedName("image")
        val image : String? = null,
        @SerializedName("url")
        val url : String? = null,
    )
}
