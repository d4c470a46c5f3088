/*
 * Application base that owns one router and one service locator, each created on the first read of
 * its property and cached in a nullable field. onCreate fixes the start-up order: logging, the
 * subclass's dependency and environment hooks, eager creation of both objects, then the late
 * components, with init times logged along the way.
 */
package com.ixvevel.np.core.di

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.ixvevel.np.core.util.LaunchTimer
import com.ixvevel.np.nplogger.AppLogger

/**
 * The root of the application
 */
abstract class BaseApplication : MultiDexApplication(), NewTaskContext {

    private var componentManagerField: ServiceLocator? = null
    private var appManagerField: ActivityRouter? = null

    val componentManager: ServiceLocator
        get() {
            if (componentManagerField == null) {
                AppLogger.logInitTime("getComponentManager_start")
                // Creating the locator also runs initializeInstances and then initComponents, so
                // the first read registers the wrappers and starts their components.
                componentManagerField = createComponentManager()
                componentManagerField!!.initializeInstances(this)
                componentManagerField!!.initComponents()
                AppLogger.logInitTime("getComponentManager_end")
            }
            return componentManagerField!!
        }

    val appManager: ActivityRouter
        get() {
        if (appManagerField == null) {
            appManagerField = createAppManager(this)
        }
        return appManagerField!!
    }

    protected abstract fun createAppManager(context: Context): ActivityRouter

    protected abstract fun createComponentManager(): ServiceLocator

    override fun onCreate() {
        super.onCreate()
        setupLogging()
        initDependencies()
        initEnvironment()
        // Reading these properties forces both objects to be created during onCreate rather than
        // at their first caller.
        appManager
        componentManager
        initLateComponents()
        LaunchTimer.measure(1)
        AppLogger.logInitTime("onCreateApplication_Done")
    }

    private fun setupLogging() {
        AppLogger.init(this);
        LaunchTimer.reset();
        AppLogger.logInitTime("onCreate_Start")
    }

    protected abstract fun initEnvironment()

    protected abstract fun initDependencies()
    protected abstract fun initLateComponents()
}
