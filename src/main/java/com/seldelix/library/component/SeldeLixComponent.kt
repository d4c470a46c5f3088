package com.seldelix.library.component

import android.content.Context
import com.seldelix.library.notifications.processors.PushMessageDispatcher
import javax.inject.Provider
import sdk.core.storage.SdkStore
import app.prefs.migration.PreferenceHolder
import app.prefs.migration.PrefsMigrator
import sdk.core.tracker.EventTrackerFactory

/**
 * Object graph that SeldeLix.initialise builds once and then reads; its members are stored in
 * SeldeLix fields.
 */
interface SeldeLixComponent {

    val configComponent: PrefsMigrator

    val settings: PreferenceHolder

    val pushProcessor: PushMessageDispatcher

    val sdkStore: SdkStore

    val trackerProvider: Provider<EventTrackerFactory>

    /**
     * SeldeLix calls setContext with the application context before build.
     */
    interface SeldeLixComponentBuilder {

        fun setContext(context: Context): SeldeLixComponentBuilder
        fun build(): SeldeLixComponent
    }
}
