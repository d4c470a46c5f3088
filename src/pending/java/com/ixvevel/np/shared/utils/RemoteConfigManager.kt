package com.ixvevel.np.shared.utils

import android.content.Context
import android.text.TextUtils
import com.google.firebase.g_2
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.ixvevel.np.core.base.BaseComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AppComponent
import com.ixvevel.np.shared.prefs.PrefsHelper
import app.article.parser.ContentUtils

/**
 * Supplies Firebase Remote Config values and records the detail layout variant in preferences
 * whenever the fetched value changes.
 */
class RemoteConfigManager(context: Context) : BaseComponent(context) {
    private val store: PersonalizedFeedManager =
            PersonalizedFeedManager(context.applicationContext)
    private lateinit var remoteConfig: FirebaseRemoteConfig

    override fun onStartInternal() {
        super.onStartInternal()
        initRemoteConfig()
    }

    override fun getPriority(): Int = 0

    private fun getRemoteValue(key: String): String? {
        // Returns null before initRemoteConfig has run or for an empty key, so callers never touch
        // the lateinit field uninitialized.
        if (!this::remoteConfig.isInitialized || TextUtils.isEmpty(key)) return null
        return remoteConfig[key].n()
    }

    private fun initRemoteConfig() {
        g_2.o(appContext)
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Remote values are fetched at most once per 3600 seconds, one hour.
            e(3600L)
        }
        remoteConfig.t(configSettings)
        // Defaults are set before the fetch so that lookups have local values until remote ones
        // arrive.
        remoteConfig.u(R.xml.remote_config_defaults)
        remoteConfig.c().c { task ->
            if (task.s()) {
                AppLogger.debug(
                        "Firebase",
                        "Config params updated: " + task + ".result"
                )
                // Runs only after a successful fetch, so the stored preference reflects freshly
                // activated values.
                saveLayoutPreference(appContext)
            }
        }
    }

    companion object {
        // When not negative, used instead of the remote "detail_layout" value
        @JvmField
        var cachedLayout: Int = -1

        @JvmStatic
        fun getStore(ctx: Context): PersonalizedFeedManager = ctx.config.store

        val Context.config: RemoteConfigManager
            get() = (ServiceLocator.getComponent(this) as AppComponent).getRemoteConfigManager()

        private fun Context.getConfigValue(key: String): String? {
            return config.getRemoteValue(key)
        }

        // A value of 1 selects the bottom layout variant
        @JvmStatic
        fun Context.isDetailLayout(): Boolean {
            // A negative cachedLayout falls back to the remote value; any value other than 1,
            // including an unparsable one, gives false.
            return (if (cachedLayout < 0)
                ContentUtils.parseInt(getConfigValue("detail_layout"))
            else cachedLayout) == 1
        }

        private fun saveLayoutPreference(ctx: Context) {
            val sharedPrefs = PrefsHelper.getPreferences(ctx)
            // The key's absence marks the first run, so the variant event is sent once even when
            // the layout equals the false default.
            val isFirst = !sharedPrefs.contains("detail_layout")

            val oldLayout = sharedPrefs.getBoolean("detail_layout", false)
            val currentLayout = ctx.isDetailLayout()
            // Tracking fires only on a change or on the first run, which keeps repeated fetches
            // from sending duplicate events.
            if (oldLayout != currentLayout || isFirst) {
                sharedPrefs.edit().putBoolean("detail_layout", currentLayout).apply()

                ctx.trackEventWithCategory(
                        "ArticleShowVariation",
                        "Open",
                        if (currentLayout) "bottom" else "top"
                )
            }
        }
    }
}
