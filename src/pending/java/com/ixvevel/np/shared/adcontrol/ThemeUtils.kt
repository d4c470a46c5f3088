package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.content.SharedPreferences
import android.net.NetworkInfo
import com.ixvevel.np.core.di.ActivityRouter
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.shared.business.FeedItemAdapter
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.utils.AppUtils

class ThemeUtils(context: Context) : NetworkManager.NetworkListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private val context: Context
    private var autoPlayOverride = false
    private var forceSync = false
    private var autoPlay = false
    var isPrefetchStories = false
        private set
    private var syncImages = false
    private var prefetchForced = false
    private var networkName: String? = null
    private var networkType = 0
    var networkClass = 0
        private set

    private fun reloadSettings() {
        loadAutoPlayPref()
        loadSyncImagesFlag()
        loadPrefetchFlag()
        applyTheme()
    }

    private fun loadAutoPlayPref() {
        val prefs = PrefsHelper.getPreferences(context)
        val autoPlayPref = prefs.getInt("videoAutoPlay", 1)
        // Pref 2 means always on. Pref 1, the default, means on only when networkType is 4. Any
        // other value means off; for example, pref 1 on networkType 2 gives false.
        autoPlay = autoPlayPref == 2 || autoPlayPref == 1 && 4 == networkType
    }

    fun isAutoPlayEnabled(): Boolean {
        return !autoPlayOverride && autoPlay
    }

    fun getAutoPlayString(): String {
        return if (isAutoPlayEnabled()) "true" else "false"
    }

    fun isSyncImages(): Boolean {
        return syncImages
    }

    fun isForceSync(): Boolean {
        return forceSync
    }


    fun isPrefetchForced(): Boolean {
        return prefetchForced
    }

    /**
     * Only the flags are cleared; isPrefetchStories and syncImages keep their old values until the
     * next reload or setter.
     */
    fun resetOverrides() {
        forceSync = false
        prefetchForced = false
    }

    /**
     * Types 1 and 2 both become 2 and are named "3g", 3 is "2g", and 4 or any other ready type is
     * named "wifi". When not ready the name is "OFFLINE", which is in neither default set.
     */
    override fun onNetworkChanged(info: NetworkInfo?, isReady: Boolean) {
        networkType = NetworkManager.getInstance().count
        if (isReady) {
            when (networkType) {
                4 -> networkName = "wifi"
                3 -> networkName = "2g"
                1, 2 -> {
                    networkName = "3g"
                    run { networkType = 2 }
                }
                else -> networkName = "wifi"
            }
        } else {
            networkName = "OFFLINE"
            networkType = 0
        }
        reloadSettings()
    }

    fun setForceSync(forceSync: Boolean) {
        this.forceSync = forceSync
        loadSyncImagesFlag()
    }

    fun setPrefetchForced(prefetchForced: Boolean) {
        this.prefetchForced = prefetchForced
        loadPrefetchFlag()
    }

    /**
     * No reload is needed, because the override is read on every isAutoPlayEnabled call.
     */
    fun setAutoPlayOverride(autoPlayOverride: Boolean) {
        this.autoPlayOverride = autoPlayOverride
    }

    private fun loadPrefetchFlag() {
        val prefs = PrefsHelper.getPreferences(context)
        val prefetchSet = prefs.getStringSet("prefetchStories", prefetchNetworks)
        // A saved set replaces the default of "3g" and "wifi" entirely. prefetchForced turns
        // prefetch on for any network.
        isPrefetchStories = prefetchForced || prefetchSet!!.contains(networkName)
    }

    private fun loadSyncImagesFlag() {
        val prefs = PrefsHelper.getPreferences(context)
        val syncSet = prefs.getStringSet("syncImages", syncImageNetworks)
        // a forced sync only overrides the saved networks on 2G
        syncImages = forceSync && 3 == networkType || syncSet!!.contains(networkName)
    }



    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "videoAutoPlay" -> loadAutoPlayPref()
            "syncImages" -> loadSyncImagesFlag()
            "prefetchStories" -> loadPrefetchFlag()
            "eulaAccepted" -> TermsDialogHelper.scheduleGrowthRefresh(context)
            "themeselection" -> applyTheme()
        }
    }

    /**
     * networkClass receives the theme selection, not a network value.
     */
    fun applyTheme() {
        networkClass = AppUtils.getThemeSelection(context)
        FeedItemAdapter.applyTheme(networkClass, context)
    }

    companion object {
        @JvmField
        val allowedNetworks = arrayOf(
                "WIFI",
                "3G,4G",
                "2G (always)",
                "2G (only this session)")
        @JvmField
        val syncImageNetworks: MutableSet<String?> = HashSet()
        @JvmField
        val prefetchNetworks: MutableSet<String?> = HashSet()

        @JvmStatic
        fun getInstance(context: Context): ThemeUtils {
            val manager = ActivityRouter.resolveAppManager(context) as SharedAppManager
            return manager.settings
        }

        @JvmStatic
        fun getNetworkClass(context: Context): Int {
            return getInstance(context).networkClass
        }

        init {
            syncImageNetworks.add("2g")
            syncImageNetworks.add("3g")
            syncImageNetworks.add("wifi")
            prefetchNetworks.add("3g")
            prefetchNetworks.add("wifi")
        }
    }

    /**
     * The application context is kept so this long-lived listener holds no activity. It must be
     * assigned first because onNetworkChanged reads it.
     */
    init {
        val appContext = context.applicationContext
        this.context = appContext
        // Seeds networkType and networkName before the listener is added. This call already
        // reloads the settings, so the reload at the end repeats it.
        onNetworkChanged(null, NetworkManager.getInstance().isReady)
        NetworkManager.getInstance().addListener(this)
        PrefsHelper.getPreferences(context).registerOnSharedPreferenceChangeListener(this)
        reloadSettings()
    }
}
