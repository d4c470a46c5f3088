package com.ixvevel.np.shared.web

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.ads.AdDataConfig
import com.ixvevel.np.data.model.ads.AdSectionConfig
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.ui.ads.AdRequest2
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper
import com.ixvevel.np.shared.utils.AppUtils

/**
 * Process-wide ad flags. initAds sets the consent-related ones and applyMasterFeed sets the
 * feed-driven ones, so later readers see whichever call ran last.
 */
object AdViewHelper {
    @JvmField
    var euroAdsAllowed: Boolean = true
    @JvmField
    var primaryAdsEnabled: Boolean = true
    @JvmField
    var secondaryAdsEnabled: Boolean = true

    @JvmField
    var euroPrefsSelected: Boolean = true
    @JvmField
    var thirdFooterEnabled: Boolean = false
    @JvmField
    var masterFeedFlag: Boolean = false
    @JvmField
    var thirdHeaderEnabled: Boolean = false
    @JvmField
    var pendingAdsFlag = true

    @JvmStatic
    fun attachAdView(adView: View, adContainer: ViewGroup) {
        try {
            // A View can have only one parent, and addView throws if the view is still attached
            // elsewhere. It is therefore detached from its old parent first.
            val adParent = adView.parent as? ViewGroup
            adParent?.removeView(adView)
            adContainer.removeAllViews()
            adContainer.addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } catch (ex: Exception) {
            AppLogger.printException(ex)
        }
    }

    private fun createAdSize(width: Int, height: Int): AdRequest2.AdSizeSpec {
        return AdRequest2.AdSizeSpec(width, height)
    }

    /**
     * Maps a content type to an ad section. Types 3 and 4 fall back to "photoshow" and "videoshow"
     * when value is empty. Type 5 always looks up a null key. A null adData always yields null.
     */
    @JvmStatic
    fun resolveAdTarget(adData: AdDataConfig?, type: Int, value: String?): AdSectionConfig? {
        return when (type) {
            1, 2, 6 -> adData?.getSection(value)
            3 -> adData?.getSection(ContentUtils.firstNonEmpty(value, "photoshow"))
            4 -> adData?.getSection(ContentUtils.firstNonEmpty(value, "videoshow"))
            5 -> adData?.getSection(null)
            else -> adData?.getSection(value)
        }
    }

    @JvmStatic
    fun getArticleAdSizes(context: Context): Array<AdRequest2.AdSizeSpec> {
        val primaryWidth = context.resources.getInteger(R.integer.ad_article_width_300)
        val primaryHeight = context.resources.getInteger(R.integer.ad_article_height_250)
        val secondaryWidth = context.resources.getInteger(R.integer.ad_article_width_336)
        val secondaryHeight = context.resources.getInteger(R.integer.ad_article_height_280)
        return arrayOf(
            createAdSize(primaryWidth, primaryHeight),
            createAdSize(secondaryWidth, secondaryHeight)
        )
    }

    @JvmStatic
    fun getBriefArticleAdSizes(context: Context): Array<AdRequest2.AdSizeSpec> {
        val primaryWidth = context.resources.getInteger(R.integer.ad_article_width_300)
        val primaryHeight = context.resources.getInteger(R.integer.ad_article_height_250)
        val secondaryWidth = context.resources.getInteger(R.integer.ad_article_width_336)
        val secondaryHeight = context.resources.getInteger(R.integer.ad_article_height_280)
        val briefTallWidth = context.resources.getInteger(R.integer.brief_article_width_300)
        val briefTallHeight = context.resources.getInteger(R.integer.brief_article_height_600)
        val briefWideWidth = context.resources.getInteger(R.integer.brief_article_width_320)
        val briefWideHeight = context.resources.getInteger(R.integer.brief_article_height_480)
        return arrayOf(
            createAdSize(primaryWidth, primaryHeight),
            createAdSize(secondaryWidth, secondaryHeight),
            createAdSize(briefTallWidth, briefTallHeight),
            createAdSize(briefWideWidth, briefWideHeight)
        )
    }

    @JvmStatic
    fun getSmallAdSizes(categoryLayout: Boolean): Array<AdRequest2.AdSizeSpec> {
        val smallHeight = if (categoryLayout) 30 else 85
        return arrayOf(createAdSize(195, smallHeight))
    }

    @JvmStatic
    fun getFooterAdSizes(context: Context, useThirdSize: Boolean): Array<AdRequest2.AdSizeSpec> {
        val footerWidth = context.resources.getInteger(R.integer.ad_footer_width_int)
        val footerHeight = context.resources.getInteger(R.integer.ad_footer_height_int)
        // The third header height replaces the footer height only when the caller asks for it and
        // thirdFooterEnabled is set. Otherwise the footer height is used unchanged.
        val targetHeight = if (useThirdSize && thirdFooterEnabled) context.resources.getInteger(R.integer.ad_header_height_int_third) else footerHeight
        return arrayOf(createAdSize(footerWidth, targetHeight))
    }

    @JvmStatic
    fun getHeaderAdSizes(context: Context): Array<AdRequest2.AdSizeSpec> {
        val width = context.resources.getInteger(R.integer.ad_header_width_int)
        val headerHeight = context.resources.getInteger(R.integer.ad_header_height_int_second)
        val bannerHeight = context.resources.getInteger(R.integer.ad_header_height_int)
        if (!thirdHeaderEnabled) {
            return arrayOf(
                createAdSize(width, headerHeight),
                createAdSize(width, bannerHeight)
            )
        }
        val thirdHeight = context.resources.getInteger(R.integer.ad_header_height_int_third)
        return arrayOf(
            createAdSize(width, headerHeight),
            createAdSize(width, bannerHeight),
            createAdSize(width, thirdHeight)
        )
    }

    /**
     * Inside the EU, ad state comes from stored preferences. A stored status of 2 means
     * personalized and allowed, 1 means allowed only, and a missing value (0) means neither.
     */
    @JvmStatic
    fun initAds(context: Context) {
        NimbusAdHelper.enabled = context.resources.getBoolean(R.bool.nimbusEnabled)
        NimbusAdHelper.adTag = context.getString(R.string.publisherID)
        NimbusAdHelper.counter = ContentUtils.parseInt(context.getString(R.string.openWrapProfileID))
        if (AppUtils.isInEuropeanUnion(context)) {
            val prefs = PrefsHelper.getPreferences(context)
            val adsStatus = prefs.getInt("keyEuroAdsDfpStatus", 0)
            euroPrefsSelected = prefs.getBoolean("key_euro_is_ads_prefs_selected", false)
            NimbusAdHelper.personalizedAds = adsStatus == 2
            euroAdsAllowed = adsStatus == 1 || adsStatus == 2
            // Returns early so the non-EU defaults below do not overwrite the stored EU choices.
            return
        }

        // Outside the EU, personalized ads, allowed ads and the prefs-selected flag are always
        // true.
        NimbusAdHelper.personalizedAds = true
        euroAdsAllowed = true
        euroPrefsSelected = true
    }

    @JvmStatic
    fun applyMasterFeed(masterFeed: AppConfig) {
        primaryAdsEnabled = masterFeed.pubSpecific.isPrimaryAdsEnabled()
        secondaryAdsEnabled = masterFeed.pubSpecific.isSecondaryAdsEnabled()
        thirdFooterEnabled = masterFeed.adData.isBannerBottomAdEnabled()
        thirdHeaderEnabled = masterFeed.adData.isBannerTopAdEnabled()
        masterFeedFlag = masterFeed.pubSpecific.getMasterFeedFlag()
    }

    fun getBannerSizes(context: Context): Array<AdRequest2.AdSizeSpec> {
        val masterFeed = MasterFeedManager.FACTORY.getInstance(context)
        val mrecPlus = masterFeed.mrecPlusModel
        // Falls back to 150x150 when the master feed has no mrecPlus model.
        return arrayOf(
            createAdSize(mrecPlus?.width ?: 150, mrecPlus?.height ?: 150)
        )
    }
}
