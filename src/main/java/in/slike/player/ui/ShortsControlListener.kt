/*
 * Callbacks for short-video controls; each defaults to doing nothing.
 */
package `in`.slike.player.ui

interface ShortsControlListener {
    fun onWhatsAppClick(shareModel: ShareModel) {}
    fun onLogoClick() {}
    fun onShareClick(shareModel: ShareModel) {}
    fun onCloseClick() {}
}
