/*
 * Collects format, custom targeting, size specs and a unit id for one ad slot, then turns them
 * into an AdMobOpenWrapAd. The setters only store values. build hands the stored state over in one
 * step: it converts the size specs through DfpRequestBuilder and derives section targeting from
 * the same custom targeting map. So targeting and sizes must be set before build is called.
 */
package com.ixvevel.np.shared.ui.ads.nativeads

import com.google.android.gms.ads.AdSize
import com.ixvevel.np.shared.ui.ads.AdRequest2
import com.ixvevel.np.shared.ui.ads.AdRequestHelper
import com.ixvevel.np.shared.ui.ads.AdSourceCallback
import com.ixvevel.np.shared.ui.ads.DfpRequestBuilder
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper

class AdRequestBuilder(val type: Int) : AdRequest2 {
    private var format: Int = 0
    private var sizes: Array<AdRequest2.AdSizeSpec>? = null
    private val customTargeting = HashMap<String, String>()
    private var isInline = false
    private var adSize: AdSize? = null
    private var unitId: String? = null

    /**
     * Each call creates a new ad source from the builder's current state.
     */
    override fun build(): AdSourceCallback {
        val adSource = AdMobOpenWrapAd()
        adSource.setTargeting(format, customTargeting)
        adSource.setAdSizes(DfpRequestBuilder.toAdSizes(sizes, adSize))
        adSource.setAdUnitId(unitId)
        adSource.setSections(NimbusAdHelper.buildSectionTargeting(customTargeting))
        return adSource
    }

    override fun getSlotId(): Int = type

    override fun setFormat(format: Int) {
        this.format = format
    }

    @Suppress("UNCHECKED_CAST")
    override fun addExtras(targeting: HashMap<String, String>) {
        customTargeting.putAll(NimbusAdHelper.removeEmptyValues(targeting as HashMap<String, String?>) as Map<String, String>)

    }

    /**
     * Returns the given map unchanged; this builder adds no section parameters.
     */
    override fun addSectionParam(targeting: HashMap<String, String>): HashMap<String, String> {
        return targeting
    }

    fun isInline(): Boolean {
        return isInline
    }

    fun setInline(inline: Boolean) {
        isInline = inline
    }

    override fun setAdUnitId(unitId: String) {
        this.unitId = unitId
    }

    override fun setAdSizes(sizes: Array<AdRequest2.AdSizeSpec>) {
        this.sizes = sizes
    }

    override fun setSection(section: String) {
        // Section, keyword and position are delegated to AdRequestHelper with this builder.
        AdRequestHelper.setTargeting(this, section)
    }

    override fun addKeyword(keyword: String) {
        AdRequestHelper.addKeyword(this, keyword)
    }

    override fun setPosition(position: Int) {
        AdRequestHelper.setPosition(this, position)
    }

    override fun setVideoEnabled(enabled: Boolean) {
        AdRequestHelper.setVideoEnabled(this, enabled)
    }

    override fun isVideoEnabled(): Boolean = AdRequestHelper.isVideoEnabled(this)

    override fun setRefreshInterval(interval: Int) {
        AdRequestHelper.setRefreshInterval(this, interval)
    }

    override fun setReferer(referer: String) {
        AdRequestHelper.setReferer(this, referer)
    }
}
