/*
 * Journey codes for media and ad events, set in hundreds so the last two digits stay free for
 * error suffixes. Media and ad constants reuse the same values, e.g. MEDIA_START and AD_START are
 * both 1400. Communicate's ordering checks go by numeric value, not by declaration order.
 */
package `in`.slike.player.commoncore

class J {

    companion object {
        const val CONFIG_REQ = 300
        const val CONFIG_LOADED = 400
        const val MEDIA_REQ = 1100
        const val MEDIA_CONFIG_REQ = 500
        const val MEDIA_CONFIG_LOADED = 600
        const val MEDIA_LOADED = 1200
        const val MANIFEST_REQ = 900
        const val MANIFEST_LOADED = 1000
        const val MEDIA_START = 1400
        const val MEDIA_VIEW = 1500
        const val MEDIA_FULL_VIEW = 1800
        const val MEDIA_END = 2000
        const val MEDIA_COMPLETE = 1900
        const val AD_VAST_REQ = 500
        const val AD_VAST_RESP = 600
        const val AD_CREATIVE_REQ = 1100
        const val AD_CREATIVE_RESP = 1200
        const val AD_START = 1400
        /**
         * Wait codes have nonzero last two digits and lift the increasing-order rule. AD_USER_WAIT
         * and USER_WAIT share the value 1301.
         */
        const val AD_USER_WAIT = 1301
        const val AD_WAIT = 1302
        const val AD_Q1 = 1600
        const val AD_Q2 = 1700
        const val AD_Q3 = 1800
        const val AD_END = 2000
        const val AD_COMPLETE = 1900
        const val AD_SKIPPED = 2040
        const val AD_CLICKED = 2041
        const val USER_WAIT = 1301
        const val USER_WAIT_END = 1321
        const val AD_WAIT_END = 1322
        const val AD_VIEW = 1500
        const val POST_ROLL_AD_WAIT = 1901
    }
}
