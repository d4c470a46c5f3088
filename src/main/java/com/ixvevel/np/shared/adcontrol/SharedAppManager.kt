/*
 * Routes the app to MainActivity and ScreenFragmentFactory. On construction it builds the
 * ThemeUtils settings, the RecommendSections cache and a ViewTracker, then subscribes the tracker
 * to ActivityStateManager. The DeepLinkHandler is created lazily on the first getRootManager call,
 * through the overridable createRootManager. Companion helpers invalidate cached network responses
 * and delete preference keys.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.text.TextUtils
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.di.ActivityRouter
import com.ixvevel.np.core.fragment.FragmentFactory
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory
import com.ixvevel.np.shared.lifecycle.ActivityStateManager
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.rootfeed.RootFeedLoader
import com.ixvevel.np.shared.ui.activity.MainActivity

open class SharedAppManager(context: Context) : ActivityRouter(context) {
    
    
        /**
         * The first call runs createRootManager, and later calls return that same instance.
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * handler.
         */
        fun getRootManager(): DeepLinkHandler {
                return lazyComponent.value
            }

    private val lazyComponent: Lazy<DeepLinkHandler>
    val settings: ThemeUtils
        get
    val sharedStore: ViewTracker
        get
    val recommendSections: RecommendSections
        get


    /**
     * Runs only on the first getRootManager call, not in the init block. An override can therefore
     * rely on the subclass being fully constructed.
     */
    protected open fun createRootManager(): DeepLinkHandler {
        return DeepLinkHandler()
    }


    public override fun getActivityClass(): Class<*> {
        return MainActivity::class.java
    }

    protected override fun createHolder(): FragmentFactory {
        return ScreenFragmentFactory()
    }

    /**
     * Clears the forced-sync and forced-prefetch overrides held by settings.
     */
    public override fun initialize() {
        settings.resetOverrides()
    }


    protected fun createCache(): RecommendSections {
        return RecommendSections()

    }


    companion object {

        /**
         * Does nothing when context is null or no network manager exists. A null or empty s, or
         * the literal "allurl", also clears RootFeedLoader's cached feeds.
         */
        fun invalidateUrl(s: String?, context: Context?) {
            if (context == null) {
                return
            }
            val volleyRequestManager = NetworkComponent.getNetworkManager(context) ?: return
            volleyRequestManager.invalidate(s)
            // "allurl" (or an empty url) means every cached url was invalidated
            if (TextUtils.isEmpty(s) || "allurl" == s) {
                RootFeedLoader.clearAll(context)
            }
        }

        /**
         * s is a comma-separated key list; for example "a,b" removes "a" and "b". Keys are not
         * trimmed, so "a, b" removes " b". All removals are committed together by one apply, and a
         * null or empty s changes nothing.
         */
        fun removePrefKeys(s: String?, context: Context?) {
            if (s != null && !TextUtils.isEmpty(s)) {
                val edit = PrefsHelper.getPreferences(context).edit()
                s.split(Regex(",")).forEach { key ->
                    edit.remove(key)
                }
                edit.apply()
            }
        }
    }

    /**
     * sharedStore must exist before it is added as a listener. Assigning lazyComponent here defers
     * building the root handler until it is first requested.
     */
    init {
        AppLogger.logInitTime("SharedAppManager_setup_Start")
        settings = createSettings(context)
        recommendSections =createCache()
        sharedStore=createSharedStore()

        ActivityStateManager.getInstance(context).addListener(sharedStore)
        lazyComponent = lazy { createRootManager() }
    }

    private fun createSettings(context: Context): ThemeUtils {
         return ThemeUtils(context)
    }

     private fun createSharedStore(): ViewTracker {
        return ViewTracker()
    }
}
