/*
 * Describes one notification or deep-link target: identity values are fixed at construction, and
 * callers set many mutable display and routing fields. A few read-only properties derive their
 * answers from these fields. They tell whether a notification parameter was given, whether it
 * marks rich content, and whether the kind and type make the item special. Section names are
 * gathered on demand into a single AdItem.
 */
package com.ixvevel.np.data.model.notification

import android.text.TextUtils
import com.ixvevel.np.data.model.ads.AdItem

class ArticleModel(
    val kind: Int,
    val key: String?,
    val language: String?,
    val campaign: String?,
    private val source: String?,
    private val region: String?,
    val template: String?
) {

    var enabled: Boolean = true
    /**
     * Stays -1 until a caller sets a time.
     */
    var timestamp: Long = -1
    var type: Int = 0
    var channel: String? = null
    var tickerText: String? = null
    var onlyAlertOnce: Boolean = false
    var autoCancel: Boolean = false
    var repeating: Boolean = false
    var persistent: Boolean = false
    var dismissible: Boolean = false
    var sticky: Boolean = false
    var priority: Int = 0
    var visibility: Int = 0
    var tag: String? = null
    var group: String? = null
    var badgeCount: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var icon: String? = null
    var message: String? = null
    var expandable: Boolean? = null
    var summary: String? = null
    var expandedText: String? = null
    var imageUrl: String? = null
    var category: String? = null
    var soundUri: String? = null
    var deepLink: String? = null
    var landingUrl: String? = null
    var sections: AdItem? = null
        private set

    // What a parsed deep link says about where it leads and how it was opened.
    var typeName: String? = null
    var isAppsFlyerDeeplink = false
    var adSection: String? = null
    var channelType = 0
    var cid: String? = null
    var isCricket = false
    var ctnSlotId: Long? = null
    var currentPosition = 0
    var deeplinkParentName: String? = null
    var isFromNav = false
    var isFromNotification = false
    var isGame = false
    var isGvmNotif = false
    var isLongPush = false
    var redirection = 0
    var sectionId: String? = null
    var sectionName: String? = null
    var sectionNameEng: String? = null
    var sectionType: String? = null
    var showAlert = 0
    var isShowVote = false
    var su: String? = null
    var subSectionUrl: String? = null
    var subTemplate: String? = null
    var utmParams: String? = null

    private var notifParam: String? = null
    /**
     * False for both a null and an empty parameter.
     */
    val hasNotifParam: Boolean
        get() = !TextUtils.isEmpty(notifParam)
    var rich: Boolean = false
        private set

    /** The publication code of the link, which the parsers pass fourth. */
    val publicationId: String?
        get() = campaign

    /** A link that came with a notification parameter. */
    val isRichMedia: Boolean
        get() = hasNotifParam

    fun hasRichText(): Boolean = rich

    val isPushNotification: Boolean
        get() = isFromNotification

    val isSpecial: Boolean
        get() = kind == 3 && (type == 1 || type == 2)

    fun applyNotifParam(notifParam: String) {
        this.notifParam = notifParam
        // This is a case-insensitive exact match: "R" makes the item rich, but "rich" does not.
        // Each call replaces the previous parameter and flag.
        rich = "r".equals(notifParam, true)
    }

    fun addSections(vararg secNames: String?) {
        for (name in secNames) {
            if (TextUtils.isEmpty(name)) {
                continue
            }
            // The AdItem is made only when the first non-empty name arrives, so addSections(null,
            // "") leaves sections null, while addSections(null, "city") creates it with one part.
            if (sections == null) {
                sections = AdItem()
            }
            sections?.addPart(name!!)
        }
    }
}
