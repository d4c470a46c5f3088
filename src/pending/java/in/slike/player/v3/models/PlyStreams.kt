/*
 * Mutable holder of a media item's stream fields, with HLS details and an MP4 list; most fields
 * are nullable.
 */
package `in`.slike.player.v3.models

class PlyStreams {
    var sid: String = ""
    var at: String? = null
    var aspect: Int? = null
    var hls: PlyHls? = null
    var rid: String? = null
    var dur: Int? = null
    var sec: Boolean? = null
    var mp4s: List<String>? = null
    var ut: Int = 0
}
