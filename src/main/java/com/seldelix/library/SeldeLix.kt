/*
 * Singleton entry point that ties the app to the SDK's push and tracking graph. initialise builds
 * a dependency graph from the application context, runs its preference migration, then caches the
 * push dispatcher, tracker-factory provider, settings and store in fields. Every other public
 * method first checks that a graph exists and throws IllegalStateException if not, so initialise
 * must run first. Tokens, project registrations and Firebase messages go to the dispatcher, and
 * trackers come from a factory fetched from the provider on each call. All public methods lock the
 * object, so a re-initialise cannot interleave with a forwarded call.
 */
package com.seldelix.library

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.seldelix.library.component.GrowthComponent
import com.seldelix.library.component.SeldeLixComponent
import com.seldelix.library.notifications.processors.PushMessageDispatcher
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import javax.inject.Provider
import sdk.core.storage.SdkStore
import app.prefs.migration.PreferenceHolder
import app.tracker.EventTracker
import sdk.core.tracker.EventTrackerFactory

object SeldeLix {
    private var sdkStore: SdkStore? = null
    private var component: SeldeLixComponent? = null
    private var appContext: Context? = null
    private var sdkSettings: PreferenceHolder? = null
    /**
     * Set only in initialise, so reading it before that throws
     * UninitializedPropertyAccessException rather than the IllegalStateException of
     * ensureInitialised.
     */
    lateinit var grxPushProcessor: PushMessageDispatcher
    private lateinit var trackerProvider: Provider<EventTrackerFactory>

    private fun ensureInitialised() {
        if (!isInitialised())
            throw IllegalStateException("SeldeLix sdk not initialised")
    }

    /**
     * Makes one tracker per key of the dispatcher's components; with no registered project the
     * list is empty. Calling the synchronized getTracker from registerPushToken works because JVM
     * monitors are reentrant.
     */
    private fun createTrackers(): List<EventTracker> {
        val projectIds = grxPushProcessor.components.keys.toList()

        return projectIds.map { key -> getTracker(key) }
    }

    private fun isInitialised() = component != null

    // Runs the preference migration of the freshly built component.
    private fun initialiseComponents() {
        component!!.configComponent.migrate()
    }

    @Synchronized
    fun registerPushToken(token: String) {
        ensureInitialised()

        grxPushProcessor.updateUserProfile(token, createTrackers())
    }

    @Synchronized
    fun registerProjectWithConfig(
        projectId: String,
        grxPushConfigOptions: GrxPushConfigOptions
    ) {
        ensureInitialised()

        grxPushProcessor.registerProject(projectId, grxPushConfigOptions)
    }

    @Synchronized
    fun handleRemoteMessage(remoteMessage: RemoteMessage) {
        ensureInitialised()

        grxPushProcessor.handleRemoteMessage(remoteMessage)
    }

    @Synchronized
    fun getTracker(projectId: String): EventTracker {
        ensureInitialised()

        return trackerProvider.get().create(projectId)
    }

    @Synchronized
    fun initialise(context: Context) {
        // Later calls with the same application do nothing; the context is used only as its
        // application context.
        if (component == null || appContext !== context.applicationContext) {
            appContext = context.applicationContext
            component = GrowthComponent.builder()
                    .setContext(context.applicationContext)
                    .build()
            // Needs the component assigned just above, and runs before the dispatcher or tracker
            // provider is handed out.
            initialiseComponents()
            grxPushProcessor = component!!.pushProcessor
            trackerProvider = component!!.trackerProvider
            sdkSettings = component!!.settings
            sdkStore = component!!.sdkStore
        }
    }

}
