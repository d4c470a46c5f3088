package com.ixvevel.np.core.di

import android.content.Context
import com.ixvevel.np.core.base.AppStartUpManager
import com.ixvevel.np.core.base.BaseComponent
import com.ixvevel.np.core.base.AnalyticsComponent
import com.ixvevel.np.core.base.ManagedComponent
import com.ixvevel.np.core.base.ContextBoundWorker
import com.ixvevel.np.core.base.DebouncedComponent
import com.ixvevel.np.core.base.EuRegion
import com.ixvevel.np.core.base.NetworkComponent
import com.ixvevel.np.core.base.SessionComponent
import com.ixvevel.np.core.base.TaskExecutor
import com.ixvevel.np.nplogger.AppLogger

/**
 * Keeps track of the global managers by wrapping them in component wrappers;
 * {@link #initComponents()} starts the registered wrappers stage by stage
 * depending on the EU status
 */
abstract class ServiceLocator {
    /**
     * A set ignores duplicate registrations, and its order is not registration order, so start
     * order within a stage is unspecified.
     */
    private val wrappers = HashSet<BaseComponent>()
    lateinit var appTaskManager: TaskExecutor
        private set
    
    private lateinit var euManagerField: SessionComponent
    lateinit var appLifecycleManager: ActivityTracker
        private set
    lateinit var appsFlyerManager: ContextBoundWorker
        private set
    lateinit var    appStartUpManager: AppStartUpManager
        private set
    lateinit var    networkWrapper: NetworkComponent
        private set
    lateinit var adsComponentWrapper: DebouncedComponent
        private set

    protected val appContext: Context
        /**
         * Only valid after initializeInstances assigns euManager; earlier access throws
         * UninitializedPropertyAccessException.
         */
        protected get() = euManager.context

    open val euManager: SessionComponent get() = euManagerField

    protected abstract fun createNetworkWrapper(context: Context): NetworkComponent
    protected abstract fun createEuManager(context: Context): SessionComponent
    protected abstract fun createAppLifecycleManager(context: Context): ActivityTracker
    protected abstract fun createAppsFlyerManager(context: Context): ContextBoundWorker
    protected abstract fun createAppStartUpManager(context: Context): AppStartUpManager
    protected abstract fun createAdsComponentWrapper(context: Context): DebouncedComponent
    
    
    abstract fun createDataManager(): AnalyticsComponent?
    abstract fun createSettingsManager(): ManagedComponent?
    


    open fun initializeInstances(appContext: Context) {
        // Only the network, AppsFlyer and ads wrappers are registered; each starts in the stage
        // matching its priority.
        networkWrapper = createNetworkWrapper(appContext)
        registerWrapper(networkWrapper)
        appTaskManager = TaskExecutor()
        euManagerField = createEuManager(appContext)
        appLifecycleManager = createAppLifecycleManager(appContext);
        appStartUpManager = createAppStartUpManager(appContext)
        appsFlyerManager = createAppsFlyerManager(appContext)
        registerWrapper(appsFlyerManager)
        adsComponentWrapper = createAdsComponentWrapper(appContext)
        registerWrapper(adsComponentWrapper)
        AppLogger.logInitTime("ComponentManager_initializeInstances")
    }

    protected fun registerWrapper(wrapper: BaseComponent) {
        wrappers.add(wrapper)
    }

    fun initComponents() {
        // With no wrappers, euManager is never started either.
        if (wrappers.size <= 0) {
            return
        }
        AppLogger.logInitTime("initComponents")

        // Stage 0 starts at once, before the EU status is known.
        dispatchStage(0)
        euManager.onStarted()
        // Stages 1 and 2 wait until the EU manager is ready.
        euManager.addCallback(true) {
            AppLogger.logInitTime("initComponents_1")
            when (SessionComponent.getState(appContext)) {
                EuRegion.IN_EU -> {
                    // Inside the EU, stages 1 and 2 start only when the observer reports true.
                    euManager.addOnStateChangeListener { inEu ->
                        if (inEu) {
                            dispatchStage(1)
                            dispatchStage(2)
                        }
                    }
                }
                EuRegion.NOT_IN_EU -> {
                    // Outside the EU both later stages start immediately, in order.
                    dispatchStage(1)
                    dispatchStage(2)
                }
                // An undefined region at this point throws inside the ready callback.
                EuRegion.UNDEFINED -> throw NullPointerException("EU Region Status Undefined ComponentManager")
            }
            AppLogger.logInitTime("initComponents_2")
        }
    }

    private fun dispatchStage(stage: Int) {
        for (wrapper in wrappers) {
            // Wrappers whose priority is not 0, 1 or 2 are never started.
            if (stage != wrapper.priority) continue
            wrapper.start()
        }
    }

    companion object {
        @JvmStatic
        /* Java interface for resolving an instance of the ServiceLocator from an activity/service */
        fun <T: ServiceLocator> getInstance(context: Context?): T {
            // Throws if context is null or its application is not a BaseApplication; the cast to T
            // is unchecked.
            val app = context?.applicationContext as BaseApplication
            return app.componentManager as T
        }

        /* The same instance, as the screens and managers ask for it */
        @JvmStatic
        fun get(context: Context?): ServiceLocator = getInstance(context)

        /*
         * Makes sure the components are up once the region is known. The application builds the
         * instance and starts its components on first access; the stages still waiting for the
         * region run from the EU manager's callback. Starting them again here would restart the
         * EU manager, whose success reaches the consent screen that called this, which calls this
         * again.
         */
        @JvmStatic
        fun initialize(context: Context?) {
            getInstance<ServiceLocator>(context)
        }

        @JvmStatic
        fun getComponent(context: Context?): ServiceLocator = getInstance(context)
    }
}
