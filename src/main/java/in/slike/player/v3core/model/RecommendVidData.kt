/*
 * Holds one video record as mutable properties: text such as title, url, image and duration kept
 * as strings, and counts such as msid and recency as integers.
 */
package `in`.slike.player.v3core.model

/**
 * Every property defaults to an empty string or zero, so an instance can be built with no
 * arguments and filled in later; the generated equals, hashCode and copy cover all properties.
 */
data class RecommendVidData (
    var channel: String = "",
    var description: String = "",
    var duration: String = "",
    var image: String = "",
    var input_word_count: Int = 0,
    var k: String = "",
    var msid: Int = 0,
    var product: Int = 0,
    var ralgo: String = "",
    var recency: Int = 0,
    var rm: String = "",
    var rmn: String = "",
    var rtype: String = "",
    var score: String = "",
    var thumb: String = "",
    var seopath: String = "",
    var title: String = "",
    var url: String = "",
    var vidAgency: String = "",
    var vidDate: String = "",
    var word_count: Int = 0
)
