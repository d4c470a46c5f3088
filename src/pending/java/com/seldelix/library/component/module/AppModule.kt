/*
 * Dagger module that binds the SDK's gateway and processor interfaces to concrete implementations,
 * and supplies schedulers and a network client builder. Most methods return their injected
 * implementation typed as the interface, so Dagger builds the implementation and consumers depend
 * only on the interface. Swapping an implementation means changing only that parameter type. Two
 * PreferenceGateway and two Scheduler bindings exist side by side, told apart only by the Named
 * qualifier. None of these methods has a scope annotation, so the scheduler and builder providers
 * run again for each injection.
 */
package com.seldelix.library.component.module

import com.seldelix.gatewayimpl.AdvertisingIdGatewayImpl
import com.seldelix.gatewayimpl.EventQueue
import com.seldelix.gatewayimpl.LocationGatewayImpl
import com.seldelix.gatewayimpl.NetworkGatewayImpl
import com.seldelix.gatewayimpl.NetworkInformationGatewayImpl
import com.seldelix.gatewayimpl.PlatformInformationGatewayImpl
import com.seldelix.gatewayimpl.ProfileInQueueGatewayImpl
import com.seldelix.gatewayimpl.ProfileToByteArrayGatewayImpl
import com.seldelix.gatewayimpl.RandomUniqueIdGatewayImpl
import com.seldelix.gatewayimpl.ResourceGatewayImpl
import com.seldelix.gatewayimpl.TrackerProfileStorageImpl
import com.seldelix.gatewayimpl.UserProfileMapper
import com.seldelix.gatewayimpl.installation.AppInstallationStatusGatewayImpl
import com.seldelix.gatewayimpl.preference.SharePreferenceGatewayImpl
import com.seldelix.gatewayimpl.processor.ImageDownloader
import com.seldelix.gatewayimpl.processor.ParsingProcessor
import com.seldelix.gatewayimpl.processor.impl.ImageDownLoader
import com.seldelix.gatewayimpl.processor.impl.MoshiProcessor
import com.seldelix.gatewayimpl.storage.FlatBufferGatewayImpl
import com.seldelix.gatewayimpl.storage.PreferenceGatewayImpl
import com.seldelix.gatewayimpl.storage.UserProfileBufferGatewayImpl
import dagger.Module
import dagger.Provides
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import sdk.core.gateway.AdvertisingIdGateway
import app.gateway.ConfigGateway
import app.gateway.ConsentGateway
import app.gateway.EventFactory
import app.gateway.EventGroupingGateway
import app.gateway.EventNetworkGateway
import app.gateway.EventQueueGateway
import app.gateway.EventSerializer
import app.gateway.EventStoreGateway
import sdk.core.gateway.LocationGateway
import app.gateway.ModelConverter
import app.gateway.NetworkInformationGateway
import app.gateway.PlatformInformationGateway
import app.gateway.PreferenceGateway
import app.gateway.SessionIdGateway
import app.gateway.UniqueIdGateway
import sdk.core.network.client.builder.NetworkClientBuilder
import java.util.concurrent.Executors
import javax.inject.Named

@Module
class AppModule {

    /**
     * Unqualified Scheduler. Each injection gets its own single-thread executor, so tasks on one
     * injected scheduler run in submission order, while separate injections may run at the same
     * time. Nothing here shuts these executors down.
     */
    @Provides
    fun provideIoScheduler(): Scheduler {
        return Schedulers.from(Executors.newSingleThreadExecutor())
    }

    /**
     * A new builder is returned on each injection, so builder state is not shared between
     * consumers.
     */
    @Provides
    fun provideNetworkClientBuilder(): NetworkClientBuilder {
        return NetworkClientBuilder()
    }

    /**
     * Built the same way as the unqualified scheduler and chosen only by the "computation"
     * qualifier. It is a single thread, not RxJava's shared computation pool.
     */
    @Provides
    @Named("computation")
    fun provideComputationScheduler(): Scheduler {
        return Schedulers.from(Executors.newSingleThreadExecutor())
    }

    /**
     * Any injected ModelConverter is the same kind of object as the UserProfileBufferGatewayImpl
     * Dagger constructs.
     */
    @Provides
    fun provideModelConverter(
            userProfileBufferGatewayImpl: UserProfileBufferGatewayImpl
    ): ModelConverter {
        return userProfileBufferGatewayImpl
    }

    @Provides
    fun provideAdvertisingIdGateway(
            advertisingIdGatewayImpl: AdvertisingIdGatewayImpl
    ): AdvertisingIdGateway {
        return advertisingIdGatewayImpl
    }

    /**
     * Only injection sites marked Named("legacy") get the SharePreferenceGatewayImpl store.
     */
    @Provides
    @Named("legacy")
    fun provideSharePreferenceGateway(
            sharePreferenceGatewayImpl: SharePreferenceGatewayImpl
    ): PreferenceGateway {
        return sharePreferenceGatewayImpl
    }

    @Provides
    fun provideConfigGateway(
            appInstallationStatusGatewayImpl: AppInstallationStatusGatewayImpl
    ): ConfigGateway {
        return appInstallationStatusGatewayImpl
    }

    /**
     * EventFactory requests are served by UserProfileMapper, whatever the parameter name suggests.
     */
    @Provides
    fun provideEventFactory(
            createProfileFromMapGatewayImpl: UserProfileMapper
    ): EventFactory {
        return createProfileFromMapGatewayImpl
    }

    /**
     * Any PreferenceGateway requested without a qualifier resolves here, to PreferenceGatewayImpl.
     */
    @Provides
    fun providePreferenceGatewayImpl(
            preferenceGatewayImpl: PreferenceGatewayImpl
    ): PreferenceGateway {
        return preferenceGatewayImpl
    }

    @Provides
    fun provideEventSerializer(
            flatBufferGatewayImpl: FlatBufferGatewayImpl
    ): EventSerializer {
        return flatBufferGatewayImpl
    }

    @Provides
    fun provideImageDownloader(
            imageDownLoader: ImageDownLoader
    ): ImageDownloader {
        return imageDownLoader
    }

    @Provides
    fun provideLocationGateway(
            locationGatewayImpl: LocationGatewayImpl
    ): LocationGateway {
        return locationGatewayImpl
    }

    @Provides
    fun provideNetworkInformationGateway(
            networkInformationGateway: NetworkInformationGatewayImpl
    ): NetworkInformationGateway {
        return networkInformationGateway
    }

    @Provides
    fun provideEventNetworkGateway(
            networkGatewayImpl: NetworkGatewayImpl
    ): EventNetworkGateway {
        return networkGatewayImpl
    }

    /**
     * Every injected ParsingProcessor, such as the one used for push payload and custom-params
     * JSON, is a MoshiProcessor.
     */
    @Provides
    fun provideParsingProcessor(
            moshiProcessor: MoshiProcessor
    ): ParsingProcessor {
        return moshiProcessor
    }

    @Provides
    fun providePlatformInformationGateway(
            platformInformationGatewayImpl: PlatformInformationGatewayImpl
    ): PlatformInformationGateway {
        return platformInformationGatewayImpl
    }

    @Provides
    fun provideEventGroupingGateway(
            profileToByteArrayGatewayImpl: ProfileToByteArrayGatewayImpl
    ): EventGroupingGateway {
        return profileToByteArrayGatewayImpl
    }

    /**
     * Session ids come from ResourceGatewayImpl, so it decides how sessions are named.
     */
    @Provides
    fun provideSessionIdGateway(
            resourceGatewayImpl: ResourceGatewayImpl
    ): SessionIdGateway {
        return resourceGatewayImpl
    }

    /**
     * The EventQueue class serves EventQueueGateway; events queued through the interface go to it.
     */
    @Provides
    fun provideEventQueueGateway(
            saveEventInQueueGatewayImpl: EventQueue
    ): EventQueueGateway {
        return saveEventInQueueGatewayImpl
    }

    /**
     * EventStoreGateway is backed by ProfileInQueueGatewayImpl, separate from the EventQueue
     * binding above.
     */
    @Provides
    fun provideEventStoreGateway(
            profileInQueueGatewayImpl: ProfileInQueueGatewayImpl
    ): EventStoreGateway {
        return profileInQueueGatewayImpl
    }

    /**
     * Consent state is read and written through TrackerProfileStorageImpl.
     */
    @Provides
    fun provideConsentGateway(
            trackerProfileStorageImpl: TrackerProfileStorageImpl
    ): ConsentGateway {
        return trackerProfileStorageImpl
    }

    /**
     * Unique ids come from RandomUniqueIdGatewayImpl; replacing it changes every id requested
     * through UniqueIdGateway.
     */
    @Provides
    fun provideUniqueIdGateway(
            randomUniqueIDGatewayImpl: RandomUniqueIdGatewayImpl
    ): UniqueIdGateway {
        return randomUniqueIDGatewayImpl
    }
}
