/*
 * Builds and registers the app's shared components on top of ServiceLocator. The base class calls
 * the create* factories and initializeInstances. initializeInstances first runs the superclass
 * setup, then constructs each component with the application context and passes most of them to
 * registerWrapper. createSettingsManager and createDataManager hand back ssoManager and gaManager.
 * Those fields are lateinit and only assigned inside initializeInstances, so reading them before
 * that assignment throws UninitializedPropertyAccessException.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.ixvevel.np.core.base.AppStartUpManager
import com.ixvevel.np.core.base.AnalyticsComponent
import com.ixvevel.np.core.base.ContextBoundWorker
import com.ixvevel.np.core.base.DebouncedComponent
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.base.SessionComponent
import com.ixvevel.np.core.di.ActivityTracker
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.analytics.AppSessionTracker
import com.ixvevel.np.shared.analytics.LaunchSpeedTracker
import com.ixvevel.np.shared.appupdate.AppUpdateManager
import com.ixvevel.np.shared.seldeLix.SeldeLixManager
import com.ixvevel.np.shared.ibeat.IBeatManager
import com.ixvevel.np.shared.lifecycle.ActivityStateManager
import com.ixvevel.np.shared.player.SlikePlayerController
import com.ixvevel.np.shared.shortener.ShortUrlProvider
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager
import com.ixvevel.np.shared.utils.RemoteConfigManager
import com.ixvevel.ssomodule.SsoManager
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker
import com.calvebex.tracking.appsflyer.AppsFlyerTracker

open class AppComponent : ServiceLocator() {

    /**
     * Narrows the stored consent component to GdprConsentManager. The cast holds while
     * createEuManager builds a GdprConsentManager, as it does here. A subclass override returning
     * another SessionComponent would make this getter throw ClassCastException.
     */
    override val euManager: GdprConsentManager
        get() = super<ServiceLocator>.euManager as GdprConsentManager

    /**
     * These lateinit fields have private setters and are filled during setup. Reading one before
     * its assignment throws.
     */
    lateinit var rootFeedManager: MasterFeedManager
        private set
    lateinit var navigationFeedManager: NavigationManager
        private set

    lateinit var sharedAppUpdateManager: AppUpdateManager
        private set

    lateinit var appLaunchHitManager: AppSessionTracker
        private set
    lateinit var launchSpeedManager: LaunchSpeedTracker
        private set
    lateinit var userLocationManager: UserLocationManager
        private set

    lateinit var  slikeManager: SlikePlayerController
        private set
    lateinit var seldeLixManager: SeldeLixManager
        private set

    lateinit var textToSpeechDataManager: TtsManager
        private set
    lateinit var dmpComponentManager: DmpOptOutManager
        private set

    lateinit var iBeatManager: IBeatManager
        private set

    /**
     * Returns the lateinit ssoManager, which is valid only once initializeInstances has assigned
     * it.
     */
    override fun createSettingsManager(): SsoManager {
        return ssoManager
    }

    override fun createEuManager(context: Context): SessionComponent {
        return GdprConsentManager(context)
    }

    private lateinit var ssoManager: SsoManager
    private lateinit var gaManager: GoogleAnalyticsTracker

    protected override fun createAdsComponentWrapper(context: Context): DebouncedComponent {
        return AdsManager(context)
    }

    /**
     * Besides returning the CoreManager, this assigns appLaunchHitManager and launchSpeedManager
     * as a side effect. Those two fields are therefore set whenever the base calls this factory,
     * not in initializeInstances. Both are attached as CoreManager listeners so they receive its
     * callbacks.
     */
    protected override fun createAppLifecycleManager(context: Context): ActivityTracker {
        val coreManager: CoreManager = CoreManager(context)
        appLaunchHitManager = AppSessionTracker(context)
        coreManager.addListener(appLaunchHitManager)
        launchSpeedManager = LaunchSpeedTracker(context)
        coreManager.addListener(launchSpeedManager)
        return coreManager
    }

    /**
     * A ScreenDialogManager is attached as a listener, so it is notified by this
     * ActivityStateManager.
     */
    open override fun createAppStartUpManager(context: Context): AppStartUpManager {
        val manager = ActivityStateManager()
        manager.addListener(ScreenDialogManager(context))
        return manager
    }

    override fun createAppsFlyerManager(context: Context): ContextBoundWorker {
        return AppsFlyerTracker(context)
    }

    private fun createGaManager(context: Context): GoogleAnalyticsTracker {
        return GoogleAnalyticsTracker(context)
    }

    open override fun createNetworkWrapper(context: Context): NetworkComponent {
        return AppNetworkProvider(context)
    }

    /**
     * Returns the lateinit gaManager, which is only valid after initializeInstances has created
     * it.
     */
    override fun createDataManager(): AnalyticsComponent {
        return gaManager
    }

    /**
     * super runs first so the locator's own setup is in place before the components here are
     * added. The registerWrapper calls happen in the order listed. userLocationManager,
     * navigationFeedManager, sharedAppUpdateManager and locationManager are constructed but not
     * registered. The ComScoreManager is registered without being kept in a field.
     */
    open override fun initializeInstances(appContext: Context) {
        super.initializeInstances(appContext)
        registerWrapper(NetworkChangeReceiver(appContext))
        ssoManager = UserDetailSsoClient(appContext)
        registerWrapper(ssoManager)
        gaManager = createGaManager(appContext)
        registerWrapper(gaManager)
        rootFeedManager = MasterFeedManager(appContext)
        registerWrapper(rootFeedManager)
        fireBaseManager = RemoteConfigManager(appContext)
        registerWrapper(fireBaseManager)
        textToSpeechDataManager = createTextToSpeechManager(appContext)
        registerWrapper(textToSpeechDataManager)
        dmpComponentManager = createDmpManager(appContext)
        registerWrapper(dmpComponentManager)
        registerWrapper(createWidgetManager(appContext))
        userLocationManager = UserLocationManager(appContext)
        navigationFeedManager = NavigationManager(appContext)
        sharedAppUpdateManager = AppUpdateManager(appContext)
         locationManager = LocationHelper(appContext)
        iBeatManager=IBeatManager(appContext)
        registerWrapper(iBeatManager)
        slikeManager = SlikePlayerController(appContext)
        registerWrapper(slikeManager)
        seldeLixManager = SeldeLixManager(appContext)
        registerWrapper(seldeLixManager)
        shareManager = ShortUrlProvider(appContext)
        registerWrapper(shareManager)
        // Records the end of component setup for startup timing.
        AppLogger.logInitTime("SharedComponentManager_addComponent_end")
    }

    private fun createWidgetManager(context: Context): ComScoreManager {
        return ComScoreManager(context)
    }

    /**
     * Declared after initializeInstances but assigned there, like the lateinit fields above.
     */
    lateinit var fireBaseManager: RemoteConfigManager
        private set
     lateinit var locationManager: LocationHelper
        private set
    lateinit var shareManager: ShortUrlProvider
        private set
    private fun createTextToSpeechManager(context: Context): TtsManager {
        return TtsManager(context)
    }

    protected fun createDmpManager(context: Context): DmpOptOutManager {
        return DmpOptOutManager(context)
    }
}
