/*
 * Turns a section into the argument bundle for its fragment: edition info first, then section
 * identity, URLs and flags, then a few type-specific keys, and finally the ad section. The ad item
 * is copied once per factory, and that copy is reused, and may be changed, by every buildArgs
 * call. The companion maps a section type to a fragment name and returns null for unmapped types.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome

import android.os.Bundle
import android.text.TextUtils
import com.ixvevel.np.data.model.ads.AdItem
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.ads.fragment.BundleBuilder

/**
 * Builds the fragment arguments for a home section.
 */
class SectionBundleFactory(
    sectionAdData: AdItem,
    private val pubLang: PublicationId
) {
    /**
     * Kept for the factory's lifetime, so changes made through addFromItem carry over to later
     * calls.
     */
    private val sectionAdClone: AdItem = sectionAdData.copy()

    fun buildArgs(
        section: SectionItem,
        isFromMainHome: Boolean,
        screenPath: String?,
        extras: Bundle?
    ): Bundle {
        var bundle = BundleBuilder.putEdition(null, pubLang)
        bundle.putInt("sectionType", section.type)
        bundle.putBoolean("isFromHome", true)
        bundle.putBoolean("isFromMainHome", isFromMainHome)
        bundle.putBoolean("homeAppLaunchSend", true)
        bundle.putString("screenPath", screenPath)
        bundle.putString("sectionObject", section.json)
        bundle.putString("sectionName", section.name)
        bundle.putString("sectionNameEng", section.sectionNameEnglish)
        bundle.putString("sectionID", section.uid)
        bundle.putString("sectionAdCde", section.uid)
        bundle.putBoolean("show_first_poll_vote", section.isVisible)

        // Fallback ID assignment
        val fallbackId = if (!TextUtils.isEmpty(section.secondaryUrlField)) {
            section.secondaryUrlField
        } else {
            extras?.getString("extra_id")
        }
        // secondaryUrlField wins when it is non-empty; otherwise the caller's extra_id is passed
        // through, and with no extras the value is null.
        bundle.putString("extra_id", fallbackId)

        bundle.putString("subSectionUrl", section.sectionUrl)
        bundle.putString("sectionUrl", section.defaultUrl)

        // addFromItem runs only while the copy's first field is empty, so once that field holds a
        // value, later sections skip this call.
        if (TextUtils.isEmpty(sectionAdClone.first)) {
            sectionAdClone.addFromItem(section)
        }

        // Type-specific arguments
        when (section.type) {
            // Types not listed add no extra keys; 4 and 5 share the webview ad name.
            4,
            5 -> {
                bundle.putString("section_name_for_ads_webviews", "Webviewlist")
            }

            8 -> {
                bundle.putBoolean("play_video_on_click", false)
                bundle.putBoolean("arg_key_frag_tab_mode", true)
            }

            19 -> {
                bundle.putBoolean("gvm_handle_resume", false)
            }

            25 -> {
                bundle.putLong("feed_slotid", section.colombiaFeedSlotId)
            }
        }

        // The builder's returned bundle replaces the local one, so only that result is returned.
        bundle = BundleBuilder.putAdSection(bundle, sectionAdClone)
        return bundle
    }

    companion object {
        /** Maps a section type to its fragment name. */
        @JvmStatic
        fun lookupSectionName(type: Int, getByUid: Boolean): String? {
            return when (type) {
                // getByUid matters only for these five types. For example, type 9 gives
                // newsSection when it is true and news when it is false, while type 22 gives null.
                2, 9, 10, 13, 14 -> if (getByUid) "newsSection" else "news"
                3 -> "movie reviews"
                4, 5 -> "html"
                6 -> "biz"
                7, 15 -> "photo"
                8 -> "collapsingVideo"
                11 -> "top_news"
                12 -> "apps"
                16 -> "list_live_tv"
                17 -> "fragment_parent_polls"
                18 -> "ctn_news_fragment"
                19 -> "gmv_fragment"
                20 -> "all_galleries"
                21 -> "local_city"
                23 -> "brief"
                24 -> "recommend_news"
                25 -> "recommend_news_ctn"
                26 -> "selectiveNews"
                else -> null
            }
        }
    }
}
