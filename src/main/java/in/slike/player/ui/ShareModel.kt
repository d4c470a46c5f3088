/*
 * Holds the media id, title and image URL of one item to be shared.
 */
package `in`.slike.player.ui

class ShareModel {
    var mediaId: String = ""
    var title: String = ""
    var imgUrl: String = ""
}
