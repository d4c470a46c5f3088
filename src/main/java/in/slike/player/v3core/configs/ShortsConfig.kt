/*
 * Holds mutable settings for a shorts playback session. Four properties (isPrime, skipAd,
 * pageSection, pageTpl) also pass each newly assigned value to the shared ConfigLoader's configs.
 */
package `in`.slike.player.v3core.configs

import android.graphics.Bitmap
import `in`.slike.player.v3core.ConfigLoader

class ShortsConfig {

    enum class EndPlaylistAction{
        LOOP,
        NEXT_PLAYLIST,
        RECO
    }

    var autoContinue = true
    var recoverOnError = true
    /**
     * Assigning this also calls setPrime on the ConfigLoader user config; the initial false is not
     * passed, because Kotlin initializers skip custom setters.
     */
    var isPrime = false
        set(value) {
            field = value
            ConfigLoader.get().userConfig.setPrime(value)
        }
    var startId = ""
    var mediaId = ""
    var playlistId = ""
    var fallbackplaylist = ""
    var prefetchVideocount = 7
    /**
     * 1024L * 1024L gives 1,048,576 bytes, computed in Long.
     */
    var prefetchSizeinBytes = 1024L*1024L
    var adStartIndex = 3
    var adFrequency = 5
    var adScrollLock = 5000L
    var adRetry = 3
    var viewsShowAbove = 999L
    var nextPlaylistID:ArrayList<String> = ArrayList()
    var logoURL = ""
    var logoCTR = ""
    var adTimeout = 8000L
    var gdpr = false
    /**
     * Each assignment is passed to playerConfig.skipAds; the default true is not.
     */
    var skipAd = true
        set(value) {
            field = value
            ConfigLoader.get().playerConfig.skipAds(value)
        }
    /**
     * Passed to userConfig.setSection only when assigned, not for the initial empty value.
     */
    var pageSection:String = ""
        set(value) {
            field = value
            ConfigLoader.get().userConfig.setSection(value)
        }
    var pageTpl:String = ""
        set(value) {
            field = value
            ConfigLoader.get().pageConfig.setPageTemplate(value)
        }
    var pageUrl = ""
    var pid = ""
    var swipeUpCount = 3
    var logoBitmap : Bitmap? = null
    var endPlaylist : EndPlaylistAction? = null
    var titleSizeSp = -1f
    var descSizeSp = -1f
    var textFontAssetPath = ""

}
