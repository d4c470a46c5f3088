/*
 * Mutable model for one shorts item, holding text, image and poster fields, nested stream details
 * and a CDN list, all defaulting to empty or null.
 */
package `in`.slike.player.v3.models

/**
 * Shorts data tied up with response
 */
class ShortsData {
    var mid: String = ""
    var msid: String? = null
    var path: String? = null
    var name: String? = null
    var description: String? = null
    var image: String? = null
    var playerImg: String? = null
    var poster: String? = null
    var thumb: String? = null
    var streams: PlyStreams? = null
    var cdn: ArrayList<String> = arrayListOf()
}
