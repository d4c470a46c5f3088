/*
 * Dagger module that binds NotificationProvider to DefaultNotificationProvider, so injecting the
 * interface yields the object Dagger builds for the concrete class.
 */
package com.seldelix.library.component.module

import com.seldelix.library.notifications.DefaultNotificationProvider
import com.seldelix.library.notifications.NotificationProvider
import dagger.Module
import dagger.Provides

@Module
class NotificationModule {

    @Provides
    fun provideNotificationProvider(
            notificationProviderImpl: DefaultNotificationProvider
    ): NotificationProvider {
        return notificationProviderImpl
    }
}
