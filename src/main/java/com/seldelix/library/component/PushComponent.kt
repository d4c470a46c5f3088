/*
 * Dependency graph built from push configuration options; it exposes those options together with
 * the notification displayer that handles payloads.
 */
package com.seldelix.library.component

import com.seldelix.library.notifications.processors.NotificationDisplayer
import com.seldelix.library.notifications.share.GrxPushConfigOptions

interface PushComponent {

    val payloadProcessor: NotificationDisplayer
    val pushConfigOptions: GrxPushConfigOptions

    interface PushComponentBuilder {
        fun setPushConfigOptions(configOptions : GrxPushConfigOptions): PushComponentBuilder
        fun build(): PushComponent
    }
}
