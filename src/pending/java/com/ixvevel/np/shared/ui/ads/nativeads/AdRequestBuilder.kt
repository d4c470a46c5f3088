package com.ixvevel.np.shared.ui.ads.nativeads

import com.google.android.gms.ads.AdSize
import com.ixvevel.np.shared.ui.ads.AdRequest2
import com.ixvevel.np.shared.ui.ads.AdRequestExtras
import com.ixvevel.np.shared.ui.ads.AdSizeUtils
import com.ixvevel.np.shared.ui.ads.AdSourceCallback
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper

/**
 * Collects request settings and produces an AdMobOpenWrapAd source for them.
 */
class AdRequestBuilder(override val type: Int) : AdRequest2 {
    private var format: Int = 0
    private var sizes: Array<AdRequest2.Size>? = null
    private val customTargeting = HashMap<String, String>()
    private var isInline = false
    private var adSize: AdSize? = null
    private var unitId: String? = null

    override fun build(): AdSourceCallback {
        val adSource = AdMobOpenWrapAd()
        // Section targeting is derived from customTargeting at build time, so targeting added
        // after build() is not reflected.
        adSource.setTargeting(format, customTargeting)
        adSource.setAdSizes(AdSizeUtils.toAdSizes(sizes, adSize))
        adSource.setAdUnitId(unitId)
        adSource.setSections(NimbusAdHelper.buildSectionTargeting(customTargeting))
        return adSource
    }

    override fun setFormat(format: Int) {
        this.format = format
    }

    override fun addCustomTargeting(targeting: HashMap<String, String>) {
        // Empty values are removed before merging, and a later call overwrites keys that are
        // already present.
        customTargeting.putAll(NimbusAdHelper.removeEmptyValues(targeting))

    }

    override fun applyTargeting(targeting: HashMap<String, String>): HashMap<String, String> {
        // Returns the map as given; this builder makes no change to it.
        return targeting
    }

    override fun isInline(): Boolean {
        return isInline
    }

    override fun setInline(inline: Boolean) {
        isInline = inline
    }

    override fun setUnitId(unitId: String) {
        this.unitId = unitId
    }

    override fun setSizes(sizes: Array<AdRequest2.Size>) {
        this.sizes = sizes
    }

    override fun setSection(section: String) {
        // Section, keyword, position and placement are delegated to AdRequestExtras with this
        // builder.
        AdRequestExtras.setSection(this, section)
    }

    override fun setKeyword(keyword: String) {
        AdRequestExtras.setKeyword(this, keyword)
    }

    override fun setPosition(position: String) {
        AdRequestExtras.setPosition(this, position)
    }

    override fun setPlacement(placement: Int) {
        AdRequestExtras.setPlacement(this, placement)
    }
}
