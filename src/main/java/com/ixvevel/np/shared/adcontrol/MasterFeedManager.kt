/*
 * Owns the root feed loader and exposes the loaded app config to the rest of the app. Once started
 * as a component, it posts a feed load to the main thread. When a feed is applied, it updates
 * feature settings, the stored ad-disable maximum, AdsManager and the user location fetch, in that
 * order. The companion accessors all reach the single instance through the service locator and
 * read the loader's current response.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.text.TextUtils
import com.ixvevel.np.core.base.BaseComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.data.model.ads.AdDataConfig
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.config.PubSpecificConfig
import com.ixvevel.np.data.model.config.LocalizedStrings
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.section.SectionList
import com.ixvevel.np.shared.rootfeed.AdConfigListener
import com.ixvevel.np.shared.rootfeed.RootFeedLoader
import com.ixvevel.np.shared.settings.FeatureSettings

class MasterFeedManager(context: Context) : BaseComponent(context) {
    private val feedStore: RootFeedLoader = RootFeedLoader(context.applicationContext)

    override fun getPriority(): Int {
        return 0
    }

    override fun onStartInternal() {
        super.onStartInternal()
        // Posted, so the load runs in a later main-thread pass rather than inside onStartInternal.
        postToMain(Runnable { this.loadFeed(null) })
    }

    fun getString(id: Int): String? {
        return feedStore.getCachedTitle(id)
    }

    fun applyMasterFeed(masterFeed: AppConfig) {
        storeMasterFeed(masterFeed)

        // Save the ad disable max count
        AdsPrefManager.saveMaxCount(context, masterFeed.adData.adDisableModel)

        AdsManager.getInstance(context).applyPage(masterFeed)

        val manager = UserLocationManager.getUserLocationManager(context)
        // Location is fetched again from the feed's geo URL each time a feed is applied.
        manager.fetchLocation(masterFeed.urls.getGeoUrl())
    }

    fun loadFeed(listener: AdConfigListener?) {
        this.loadFeedWithFlag(listener, false)
    }

    fun loadFeedWithFlag(listener: AdConfigListener?, init: Boolean) {
        val store = this.feedStore
        // Loading is driven by registering the listener, which may be null, with the loader; the
        // init flag is passed through unchanged.
        store.addListener(listener, init)
    }

    companion object FACTORY {
        @JvmStatic
        fun getAdsConfig(context: Context): AdDataConfig {
            return getMasterFeed(context).adData
        }

        @JvmStatic
        fun getDataConfig(context: Context): SectionList {
            return getMasterFeed(context).sectionAll
        }

        @JvmStatic
        fun getMasterManager(context: Context): MasterFeedManager {
            // The cast throws ClassCastException if the locator returns a different component
            // type.
            val component = ServiceLocator.get(context) as AppComponent
            return component.rootFeedManager
        }

        @JvmStatic
        fun getMasterFeed(context: Context): AppConfig {
            val manager = getMasterManager(context)
            // The return type is non-null, so the accessors below need no null checks, even before
            // any feed has loaded.
            return manager.feedStore.getResponseOrEmpty()
        }

        @JvmStatic
        fun getFeedSettings(context: Context): PubSpecificConfig {
            return getMasterFeed(context).pubSpecific
        }

        @JvmStatic
        fun getRegion(context: Context?): String? {
            // Region comes from the location manager, not the feed; a null context or no location
            // gives null.
            return if (context != null) UserLocationManager.getUserLocationManager(context).location?.regionCode else null
        }

        @JvmStatic
        fun getFeedState(context: Context): LocalizedStrings {
            return getMasterFeed(context).translation
        }

        @JvmStatic
        fun getPlayerConfig(context: Context): UrlConfig {
            return getMasterFeed(context).urls
        }

        @JvmStatic
        fun setEnabledFlag(context: Context, flag: Boolean) {
            val instance = getMasterManager(context)
            instance.feedStore.toggleRefresh(flag)
        }

        fun storeMasterFeed(masterFeed: AppConfig) {
            val settings = FeatureSettings
            // Pinch zoom is always overwritten, while features keep their old value when the
            // feed's detail icons are empty.
            FeatureSettings.imagePinchZoom = masterFeed.pubSpecific.imageScaleEnabled
            if (!TextUtils.isEmpty(masterFeed.pubSpecific.detailIcons)) {
                settings.features = masterFeed.pubSpecific.detailIcons.toString()
            }
        }
    }
}
