package com.seldelix.library.component;

import android.content.Context;

import com.seldelix.gatewayimpl.AdvertisingIdGateway;
import com.seldelix.gatewayimpl.ClientGatewayFactory;
import com.seldelix.gatewayimpl.ConfigGatewayFactory;
import com.seldelix.gatewayimpl.CoreGatewayFactory;
import com.seldelix.gatewayimpl.EventGatewayFactory;
import com.seldelix.gatewayimpl.EventQueue;
import com.seldelix.gatewayimpl.LocationGateway;
import com.seldelix.gatewayimpl.LoggerGateway;
import com.seldelix.gatewayimpl.LoggerGatewayFactory;
import com.seldelix.gatewayimpl.ManagerGateway;
import com.seldelix.gatewayimpl.ManagerGatewayFactory;
import com.seldelix.gatewayimpl.NetworkGateway;
import com.seldelix.gatewayimpl.ProviderGateway;
import com.seldelix.gatewayimpl.ProviderGatewayFactory;
import com.seldelix.gatewayimpl.ReceiverGateway;
import com.seldelix.gatewayimpl.ReceiverGatewayFactory;
import com.seldelix.gatewayimpl.ServiceGatewayFactory;
import com.seldelix.gatewayimpl.SingletonGatewayFactory;
import com.seldelix.gatewayimpl.StoreGateway;
import com.seldelix.gatewayimpl.StoreGatewayFactory;
import com.seldelix.gatewayimpl.TrackerGateway;
import com.seldelix.gatewayimpl.TrackerGatewayFactory;
import com.seldelix.gatewayimpl.network.NetworkClient;
import com.seldelix.gatewayimpl.network.NetworkClientFactory;
import com.seldelix.gatewayimpl.preference.PreferenceStore;
import com.seldelix.gatewayimpl.preference.PreferenceStoreFactory;
import com.seldelix.gatewayimpl.processor.ImageDownloadProcessor;
import com.seldelix.gatewayimpl.processor.MoshiProcessor;
import com.seldelix.gatewayimpl.processor.source.ImageDownloadSource;
import com.seldelix.gatewayimpl.processor.source.MoshiSource;
import com.seldelix.gatewayimpl.session.Session;
import com.seldelix.gatewayimpl.session.SessionFactory;
import com.seldelix.gatewayimpl.session.SessionProviderFactory;
import com.seldelix.gatewayimpl.session.SessionSingletonFactory;

import com.seldelix.library.component.module.AppModule;
import com.seldelix.library.component.module.AppModule_AdvertisingInfoGatewayFactory;
import com.seldelix.library.component.module.AppModule_EventFactoryFactory;
import com.seldelix.library.component.module.AppModule_EventQueueGatewayFactory;
import com.seldelix.library.component.module.AppModule_ImageDownloadProcessorFactory;
import com.seldelix.library.component.module.AppModule_LocationInfoGatewayFactory;
import com.seldelix.library.component.module.AppModule_LoggingGatewayFactory;
import com.seldelix.library.component.module.AppModule_ManagementGatewayFactory;
import com.seldelix.library.component.module.AppModule_ModelConverterFactory;
import com.seldelix.library.component.module.AppModule_MoshiProcessorFactory;
import com.seldelix.library.component.module.AppModule_NetworkClientGatewayFactory;
import com.seldelix.library.component.module.AppModule_NetworkRequestGatewayFactory;
import com.seldelix.library.component.module.AppModule_NetworkSchedulerFactory;
import com.seldelix.library.component.module.AppModule_PreferenceGatewayFactory;
import com.seldelix.library.component.module.AppModule_ProviderSourceGatewayFactory;
import com.seldelix.library.component.module.AppModule_SchedulerFactory;
import com.seldelix.library.component.module.AppModule_SessionConfigFactory;
import com.seldelix.library.component.module.AppModule_SessionIdGatewayFactory;
import com.seldelix.library.component.module.AppModule_SessionPreferenceGatewayFactory;
import com.seldelix.library.component.module.AppModule_SessionStateGatewayFactory;
import com.seldelix.library.component.module.AppModule_SingletonStateGatewayFactory;
import com.seldelix.library.component.module.AppModule_StorageGatewayFactory;
import com.seldelix.library.component.module.AppModule_TrackerInfoGatewayFactory;
import com.seldelix.library.component.module.NotificationModule;
import com.seldelix.library.component.module.NotificationModule_NotificationProviderFactory;

import com.seldelix.library.notifications.DefaultNotificationProvider;
import com.seldelix.library.notifications.NotificationActionButtonExtender;
import com.seldelix.library.notifications.NotificationProvider;
import com.seldelix.library.notifications.NotificationStyleExtender;
import com.seldelix.library.notifications.processors.FirebasePushProcessor;
import com.seldelix.library.notifications.processors.NotificationDisplayer;
import com.seldelix.library.notifications.processors.PushMessageDispatcher;
import com.seldelix.library.notifications.share.GrxPushConfigOptions;

import com.seldelix.library.push.ConfigValidationInteractor;
import com.seldelix.library.push.PayloadParser;
import com.seldelix.library.push.PayloadResponseTransformer;

import core.sdk.gateway.AdvertisingInfoGateway;
import app.gateway.EventFactory;
import app.gateway.EventQueueGateway;
import core.sdk.gateway.LocationInfoGateway;
import core.sdk.gateway.LoggingGateway;
import core.sdk.gateway.ManagementGateway;
import app.gateway.ModelConverter;
import core.sdk.gateway.NetworkClientGateway;
import core.sdk.gateway.NetworkRequestGateway;
import app.gateway.PreferenceGateway;
import core.sdk.gateway.ProviderSourceGateway;
import app.gateway.SessionIdGateway;
import core.sdk.gateway.SessionStateGateway;
import core.sdk.gateway.SingletonStateGateway;
import core.sdk.gateway.StorageGateway;
import core.sdk.gateway.TrackerInfoGateway;

import core.sdk.interactor.AppStateInteractor;
import core.sdk.interactor.AppStateInteractor_Factory;
import core.sdk.interactor.CommonPropertiesInteractor;
import core.sdk.interactor.CommonPropertiesInteractor_Factory;
import core.sdk.interactor.DeviceInfoInteractor;
import core.sdk.interactor.DeviceInfoInteractor_Factory;
import app.interactor.EventQueueInteractor;
import core.sdk.interactor.EventQueueInteractor_Factory;
import core.sdk.interactor.EventTrackInteractor;
import core.sdk.interactor.EventTrackInteractor_Factory;
import core.sdk.interactor.NetworkSyncInteractor;
import core.sdk.interactor.NetworkSyncInteractor_Factory;
import core.sdk.interactor.PreferenceInteractor;
import core.sdk.interactor.PreferenceInteractor_Factory;
import core.sdk.interactor.UserIdentityInteractor;
import core.sdk.interactor.UserIdentityInteractor_Factory;
import core.sdk.interactor.communicator.AppStateCommunicator;
import core.sdk.interactor.communicator.AppStateCommunicator_Factory;
import core.sdk.interactor.communicator.EventQueueCommunicator;
import core.sdk.interactor.communicator.EventQueueCommunicator_Factory;
import core.sdk.interactor.communicator.NetworkCommunicator;
import core.sdk.interactor.communicator.NetworkCommunicator_Factory;
import core.sdk.interactor.communicator.UserIdCommunicator;
import core.sdk.interactor.communicator.UserIdCommunicator_Factory;
import core.sdk.interactor.config.RemoteConfigInteractor;
import core.sdk.interactor.config.RemoteConfigInteractor_Factory;
import core.sdk.interactor.profile.ProfileStoreInteractor;
import core.sdk.interactor.profile.ProfileStoreInteractor_Factory;
import core.sdk.interactor.profile.ProfileSyncInteractor;
import core.sdk.interactor.profile.ProfileSyncInteractor_Factory;
import core.sdk.interactor.profile.ProfileTrackInteractor;
import core.sdk.interactor.profile.ProfileTrackInteractor_Factory;
import core.sdk.interactor.profile.ProfileValidator_Factory;
import core.sdk.interactor.profile.UserPreferenceInteractor;
import core.sdk.interactor.profile.UserPreferenceInteractor_Factory;
import core.sdk.interactor.profile.UserProfileInteractor;
import core.sdk.interactor.profile.UserProfileInteractor_Factory;
import core.sdk.interactor.session.SessionTrackInteractor;
import core.sdk.interactor.session.SessionTrackInteractor_Factory;
import core.sdk.interactor.state.PreferenceStateInteractor;
import core.sdk.interactor.state.SessionStateInteractor;
import core.sdk.interactor.transform.EventModelTransformer;
import core.sdk.interactor.transform.EventModelTransformer_Factory;
import core.sdk.interactor.transform.ModelMapper_Factory;
import core.sdk.interactor.transform.ProfileModelTransformer;
import core.sdk.interactor.transform.ProfileModelTransformer_Factory;
import core.sdk.interactor.transform.UserModelMapper_Factory;
import core.sdk.interactor.transform.UserModelTransformer;
import core.sdk.interactor.transform.UserModelTransformer_Factory;

import core.sdk.model.config.session.SessionConfig;

import core.sdk.tracker.EventTracker;
import core.sdk.tracker.EventTracker_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import h.a.e_2;

import javax.inject.Provider;

/**
 * Root object graph. Providers wrapped in DoubleCheck build their object once per component and
 * return that same object afterwards; the others build a new object on each get(). Two components
 * from separate builds share none of these objects.
 */
public final class GrowthComponent implements SeldeLixComponent {
  private Provider<EventModelTransformer> eventModelTransformerProvider;

  private Provider<ProfileModelTransformer> profileModelTransformerProvider;

  private Provider<CommonPropertiesInteractor> commonPropertiesInteractorProvider;

  private Provider<EventTrackInteractor> eventTrackInteractorProvider;

  private Provider<ModelConverter> modelConverterProvider;

  private Provider<ManagerGateway> managerGatewayProvider;

  private Provider<ManagementGateway> managementGatewayProvider;

  private Provider<UserPreferenceInteractor> userPreferenceInteractorProvider;

  private Provider<EventFactory> eventFactoryProvider;

  private Provider<ProfileStoreInteractor> profileStoreInteractorProvider;

  private Provider<UserModelTransformer> userModelTransformerProvider;

  private Provider<ProfileTrackInteractor> profileTrackInteractorProvider;

  private Provider<LoggerGateway> loggerGatewayProvider;

  private Provider<LoggingGateway> loggingGatewayProvider;

  private Provider<ProviderGateway> providerGatewayProvider;

  private Provider<ProviderSourceGateway> providerSourceGatewayProvider;

  private Provider<ProfileSyncInteractor> profileSyncInteractorProvider;

  private Provider<UserProfileInteractor> userProfileInteractorProvider;

  private Provider<SessionTrackInteractor> sessionTrackInteractorProvider;

  private Provider<ReceiverGateway> receiverGatewayProvider;

  private Provider<SessionIdGateway> sessionIdGatewayProvider;

  /**
   * A second e_2, separate from schedulerProvider; only NetworkGateway receives this one, every
   * other consumer gets schedulerProvider.
   */
  private Provider<e_2> networkSchedulerProvider;

  private Provider<NetworkGateway> networkGatewayProvider;

  private Provider<NetworkRequestGateway> networkRequestGatewayProvider;

  private Provider<NetworkCommunicator> networkCommunicatorProvider;

  private Provider<NetworkSyncInteractor> networkSyncInteractorProvider;

  private Provider<NetworkClient> networkClientProvider;

  private Provider<NetworkClientGateway> networkClientGatewayProvider;

  private Provider<e_2> schedulerProvider;

  private Provider<RemoteConfigInteractor> remoteConfigInteractorProvider;

  private Provider<Context> contextProvider;

  private Provider<EventTracker> eventTrackerProvider;

  private Provider<PreferenceStore> preferenceStoreProvider;

  private Provider<SessionConfig> sessionConfigProvider;

  /**
   * Backed by PreferenceStore. It has the same type as sessionPreferenceGatewayProvider but a
   * different source, so the two must not be swapped.
   */
  private Provider<PreferenceGateway> preferenceGatewayProvider;

  private Provider<Session> sessionProvider;

  private Provider<PreferenceInteractor> preferenceInteractorProvider;

  /**
   * Backed by Session rather than PreferenceStore; only sessionStateInteractor() reads it.
   */
  private Provider<PreferenceGateway> sessionPreferenceGatewayProvider;

  private Provider<EventQueue> eventQueueProvider;

  private Provider<EventQueueGateway> eventQueueGatewayProvider;

  private Provider<EventQueueCommunicator> eventQueueCommunicatorProvider;

  private Provider<SessionStateGateway> sessionStateGatewayProvider;

  private Provider<EventQueueInteractor> eventQueueInteractorProvider;

  private Provider<SingletonStateGateway> singletonStateGatewayProvider;

  private Provider<UserIdCommunicator> userIdCommunicatorProvider;

  private Provider<UserIdentityInteractor> userIdentityInteractorProvider;

  private Provider<AppStateCommunicator> appStateCommunicatorProvider;

  private Provider<AppStateInteractor> appStateInteractorProvider;

  private Provider<TrackerGateway> trackerGatewayProvider;

  private Provider<TrackerInfoGateway> trackerInfoGatewayProvider;

  private Provider<StoreGateway> storeGatewayProvider;

  private Provider<StorageGateway> storageGatewayProvider;

  private Provider<LocationGateway> locationGatewayProvider;

  private Provider<LocationInfoGateway> locationInfoGatewayProvider;

  private Provider<AdvertisingIdGateway> advertisingIdGatewayProvider;

  private Provider<AdvertisingInfoGateway> advertisingInfoGatewayProvider;

  private Provider<DeviceInfoInteractor> deviceInfoInteractorProvider;

  /**
   * Kept as a field because the helper methods below use it after initialize() has finished.
   */
  private final AppModule appModule;

  /**
   * Read by the helper methods and both notification inner classes, not only during initialize().
   */
  private final Context context;

  /**
   * The only way to obtain a component, since the constructor is private.
   */
  public static SeldeLixComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new parser over its own MoshiProcessor.
   */
  private PayloadParser payloadParser() {
    return new PayloadParser(moshiProcessor());
  }

  private FirebasePushProcessor firebasePushProcessor() {
    return new FirebasePushProcessor(payloadParser());
  }

  /**
   * A new ImageDownloadSource is passed on every call; nothing here is cached.
   */
  private ImageDownloadProcessor imageDownloadProcessor() {
    return AppModule_ImageDownloadProcessorFactory.provideImageDownloadProcessor(appModule, new ImageDownloadSource());
  }

  private ConfigValidationInteractor configValidationInteractor() {
    return new ConfigValidationInteractor(context);
  }

  /**
   * Like payloadParser(), this gets its own MoshiProcessor on each call.
   */
  private PayloadResponseTransformer payloadResponseTransformer() {
    return new PayloadResponseTransformer(moshiProcessor());
  }

  /**
   * Not scoped: every call runs provideMoshiProcessor again with a new MoshiSource. One
   * pushMessageDispatcher() call reaches here twice, once through the parser and once through the
   * transformer.
   */
  private MoshiProcessor moshiProcessor() {
    return AppModule_MoshiProcessorFactory.provideMoshiProcessor(appModule, new MoshiSource());
  }

  // Each provider is created after the providers it depends on.
  private void initialize(AppModule appModule, Context context) {
    // Each field is read at the moment it is passed to create(), so every provider must be
    // assigned above its first use; moving a line above its dependencies would hand null to that
    // factory.
    this.schedulerProvider = DoubleCheck.provider(AppModule_SchedulerFactory.create(appModule));

    // Returns the same Context on every get(); the Builder has already rejected null.
    this.contextProvider = InstanceFactory.create(context);

    // Unscoped; its only consumer is the DoubleCheck-wrapped preferenceGatewayProvider below. The
    // same pattern repeats for each plain gateway factory followed by an AppModule wrapper.
    this.preferenceStoreProvider = PreferenceStoreFactory.create(contextProvider);

    this.preferenceGatewayProvider = DoubleCheck.provider(AppModule_PreferenceGatewayFactory.create(appModule, preferenceStoreProvider));

    this.preferenceInteractorProvider = DoubleCheck.provider(PreferenceInteractor_Factory.create(preferenceGatewayProvider));

    // Only eventQueueGatewayProvider on the next line reads this unscoped provider.
    this.eventQueueProvider = ServiceGatewayFactory.create(contextProvider);

    this.eventQueueGatewayProvider = DoubleCheck.provider(AppModule_EventQueueGatewayFactory.create(appModule, eventQueueProvider));

    this.eventQueueCommunicatorProvider = DoubleCheck.provider(EventQueueCommunicator_Factory.create());

    // getInstance() supplies the shared factory; DoubleCheck keeps the resulting
    // SessionStateGateway single for this component.
    this.sessionStateGatewayProvider = DoubleCheck.provider(AppModule_SessionStateGatewayFactory.create(appModule, SessionSingletonFactory.getInstance()));

    // Depends on the queue gateway, queue communicator and session state gateway, all assigned
    // just above.
    this.eventQueueInteractorProvider = DoubleCheck.provider(EventQueueInteractor_Factory.create(eventQueueGatewayProvider, eventQueueCommunicatorProvider, sessionStateGatewayProvider));

    this.singletonStateGatewayProvider = DoubleCheck.provider(AppModule_SingletonStateGatewayFactory.create(appModule, SingletonGatewayFactory.getInstance()));

    this.userIdCommunicatorProvider = DoubleCheck.provider(UserIdCommunicator_Factory.create());

    // The identity and app-state interactors share the same preference and singleton-state
    // gateways.
    this.userIdentityInteractorProvider = DoubleCheck.provider(UserIdentityInteractor_Factory.create(preferenceGatewayProvider, singletonStateGatewayProvider, userIdCommunicatorProvider));

    this.appStateCommunicatorProvider = DoubleCheck.provider(AppStateCommunicator_Factory.create());

    this.appStateInteractorProvider = DoubleCheck.provider(AppStateInteractor_Factory.create(preferenceGatewayProvider, appStateCommunicatorProvider, singletonStateGatewayProvider));

    this.trackerGatewayProvider = TrackerGatewayFactory.create(contextProvider);

    this.trackerInfoGatewayProvider = DoubleCheck.provider(AppModule_TrackerInfoGatewayFactory.create(appModule, trackerGatewayProvider));

    this.storeGatewayProvider = StoreGatewayFactory.create(contextProvider);

    this.storageGatewayProvider = DoubleCheck.provider(AppModule_StorageGatewayFactory.create(appModule, storeGatewayProvider));

    // Uses schedulerProvider, the one assigned first; networkSchedulerProvider does not exist yet
    // at this point.
    this.locationGatewayProvider = ClientGatewayFactory.create(contextProvider, schedulerProvider);

    this.locationInfoGatewayProvider = DoubleCheck.provider(AppModule_LocationInfoGatewayFactory.create(appModule, locationGatewayProvider));

    this.advertisingIdGatewayProvider = CoreGatewayFactory.create(contextProvider, schedulerProvider);

    this.advertisingInfoGatewayProvider = DoubleCheck.provider(AppModule_AdvertisingInfoGatewayFactory.create(appModule, advertisingIdGatewayProvider));

    // Must follow all four info gateways and schedulerProvider.
    this.deviceInfoInteractorProvider = DoubleCheck.provider(DeviceInfoInteractor_Factory.create(trackerInfoGatewayProvider, storageGatewayProvider, locationInfoGatewayProvider, advertisingInfoGatewayProvider, schedulerProvider));

    // Both transformers are unscoped and each gets its own ModelMapper factory; their only
    // consumer is the DoubleCheck-wrapped CommonPropertiesInteractor below.
    this.eventModelTransformerProvider = EventModelTransformer_Factory.create(ModelMapper_Factory.create());

    this.profileModelTransformerProvider = ProfileModelTransformer_Factory.create(ModelMapper_Factory.create());

    // Eight dependencies; this line must stay after deviceInfoInteractorProvider and both
    // transformers.
    this.commonPropertiesInteractorProvider = DoubleCheck.provider(CommonPropertiesInteractor_Factory.create(userIdentityInteractorProvider, appStateInteractorProvider, trackerInfoGatewayProvider, singletonStateGatewayProvider, deviceInfoInteractorProvider, eventModelTransformerProvider, profileModelTransformerProvider, preferenceGatewayProvider));

    // Shares eventQueueInteractorProvider and commonPropertiesInteractorProvider with the profile,
    // session and network interactors below, so they all receive the same instances.
    this.eventTrackInteractorProvider = DoubleCheck.provider(EventTrackInteractor_Factory.create(schedulerProvider, preferenceInteractorProvider, eventQueueInteractorProvider, commonPropertiesInteractorProvider, appStateCommunicatorProvider));

    // getInstance() supplies the shared SessionProviderFactory; DoubleCheck keeps one
    // ModelConverter for this component.
    this.modelConverterProvider = DoubleCheck.provider(AppModule_ModelConverterFactory.create(appModule, SessionProviderFactory.getInstance()));

    this.managerGatewayProvider = ManagerGatewayFactory.create(contextProvider, modelConverterProvider, schedulerProvider);

    this.managementGatewayProvider = DoubleCheck.provider(AppModule_ManagementGatewayFactory.create(appModule, managerGatewayProvider));

    // Unscoped; its only consumer here is ProfileStoreInteractor on the line after next.
    this.userPreferenceInteractorProvider = UserPreferenceInteractor_Factory.create(preferenceGatewayProvider);

    // This single EventFactory is shared by ProfileStoreInteractor, ProviderGateway and
    // ProfileSyncInteractor.
    this.eventFactoryProvider = DoubleCheck.provider(AppModule_EventFactoryFactory.create(appModule, ConfigGatewayFactory.getInstance()));

    this.profileStoreInteractorProvider = DoubleCheck.provider(ProfileStoreInteractor_Factory.create(managementGatewayProvider, userPreferenceInteractorProvider, eventFactoryProvider, ProfileValidator_Factory.create()));

    this.userModelTransformerProvider = UserModelTransformer_Factory.create(UserModelMapper_Factory.create());

    this.profileTrackInteractorProvider = DoubleCheck.provider(ProfileTrackInteractor_Factory.create(schedulerProvider, preferenceInteractorProvider, eventQueueInteractorProvider, profileStoreInteractorProvider, preferenceGatewayProvider, userModelTransformerProvider, commonPropertiesInteractorProvider));

    this.loggerGatewayProvider = LoggerGatewayFactory.create(contextProvider);

    this.loggingGatewayProvider = DoubleCheck.provider(AppModule_LoggingGatewayFactory.create(appModule, loggerGatewayProvider));

    this.providerGatewayProvider = ProviderGatewayFactory.create(eventFactoryProvider);

    this.providerSourceGatewayProvider = DoubleCheck.provider(AppModule_ProviderSourceGatewayFactory.create(appModule, providerGatewayProvider));

    this.profileSyncInteractorProvider = DoubleCheck.provider(ProfileSyncInteractor_Factory.create(providerSourceGatewayProvider, eventFactoryProvider, preferenceGatewayProvider));

    // Needs both profile interactors, logging and the provider source, so it comes after all of
    // them.
    this.userProfileInteractorProvider = DoubleCheck.provider(UserProfileInteractor_Factory.create(schedulerProvider, profileTrackInteractorProvider, loggingGatewayProvider, providerSourceGatewayProvider, profileSyncInteractorProvider, userIdCommunicatorProvider, preferenceInteractorProvider, eventQueueInteractorProvider, commonPropertiesInteractorProvider));

    this.sessionTrackInteractorProvider = DoubleCheck.provider(SessionTrackInteractor_Factory.create(schedulerProvider, preferenceInteractorProvider, eventQueueInteractorProvider, commonPropertiesInteractorProvider));

    this.receiverGatewayProvider = ReceiverGatewayFactory.create(contextProvider);

    this.sessionIdGatewayProvider = DoubleCheck.provider(AppModule_SessionIdGatewayFactory.create(appModule, receiverGatewayProvider));

    // Created just before its first and only user, NetworkGateway; it is distinct from
    // schedulerProvider.
    this.networkSchedulerProvider = DoubleCheck.provider(AppModule_NetworkSchedulerFactory.create(appModule));

    this.networkGatewayProvider = EventGatewayFactory.create(sessionIdGatewayProvider, networkSchedulerProvider);

    this.networkRequestGatewayProvider = DoubleCheck.provider(AppModule_NetworkRequestGatewayFactory.create(appModule, networkGatewayProvider));

    this.networkCommunicatorProvider = DoubleCheck.provider(NetworkCommunicator_Factory.create());

    // Receives the same eventQueueCommunicatorProvider as EventQueueInteractor, so both see one
    // communicator.
    this.networkSyncInteractorProvider = DoubleCheck.provider(NetworkSyncInteractor_Factory.create(schedulerProvider, networkRequestGatewayProvider, eventQueueInteractorProvider, eventQueueCommunicatorProvider, networkCommunicatorProvider, preferenceGatewayProvider));

    this.networkClientProvider = NetworkClientFactory.create(contextProvider, preferenceGatewayProvider);

    this.networkClientGatewayProvider = DoubleCheck.provider(AppModule_NetworkClientGatewayFactory.create(appModule, networkClientProvider));

    // Must follow eventTrackInteractorProvider and networkClientGatewayProvider.
    this.remoteConfigInteractorProvider = DoubleCheck.provider(RemoteConfigInteractor_Factory.create(schedulerProvider, eventTrackInteractorProvider, preferenceInteractorProvider, networkClientGatewayProvider, preferenceGatewayProvider));

    // Unscoped: each get() builds a new EventTracker, but every one of them shares the scoped
    // interactors passed here.
    this.eventTrackerProvider = EventTracker_Factory.create(eventTrackInteractorProvider, userProfileInteractorProvider, sessionTrackInteractorProvider, networkSyncInteractorProvider, remoteConfigInteractorProvider, userIdentityInteractorProvider, appStateInteractorProvider, networkCommunicatorProvider);

    // SessionConfig, Session and the session-backed PreferenceGateway are used only by
    // sessionStateInteractor(), so they come last.
    this.sessionConfigProvider = DoubleCheck.provider(AppModule_SessionConfigFactory.create(appModule));

    this.sessionProvider = SessionFactory.create(sessionConfigProvider, contextProvider);

    this.sessionPreferenceGatewayProvider = DoubleCheck.provider(AppModule_SessionPreferenceGatewayFactory.create(appModule, sessionProvider));
  }

  @Override
  public SessionStateInteractor sessionStateInteractor() {
    // Both arguments are PreferenceGateway: store-backed first, session-backed second. Swapping
    // them still compiles. A new interactor is returned per call over the shared gateways.
    return new SessionStateInteractor(preferenceGatewayProvider.get(), sessionPreferenceGatewayProvider.get());
  }

  @Override
  public PreferenceStateInteractor preferenceStateInteractor() {
    // New interactor per call over the shared store-backed gateway.
    return new PreferenceStateInteractor(preferenceGatewayProvider.get());
  }

  @Override
  public PushMessageDispatcher pushMessageDispatcher() {
    // Builds the whole push pipeline anew on every call, including a fresh notification builder
    // bound to this component.
    return new PushMessageDispatcher(firebasePushProcessor(), new NotificationComponentBuilder(), configValidationInteractor(), payloadResponseTransformer());
  }

  @Override
  public UserIdentityInteractor userIdentityInteractor() {
    // Returns the component-wide instance, the same one injected into CommonPropertiesInteractor
    // and EventTracker.
    return userIdentityInteractorProvider.get();
  }

  @Override
  public Provider<EventTracker> eventTrackerProvider() {
    // Hands out the provider itself, so callers can build trackers on demand; each get() creates a
    // new EventTracker.
    return eventTrackerProvider;
  }

  /**
   * Fields are assigned before initialize() runs; the helper methods and inner classes read the
   * fields rather than the parameters.
   */
  private GrowthComponent(AppModule appModule, Context context) {
    this.appModule = appModule;
    this.context = context;
    initialize(appModule, context);
  }

  /**
   * Inner class so it can use the outer component's context, session id gateway and image download
   * processor.
   */
  private final class NotificationComponentImpl implements NotificationComponent {
    private final NotificationModule notificationModule;

    private final GrxPushConfigOptions pushConfigOptions;

    private NotificationActionButtonExtender notificationActionButtonExtender() {
      // Each call makes a new extender, but the SessionIdGateway is the component's shared
      // instance.
      return new NotificationActionButtonExtender(GrowthComponent.this.context, GrowthComponent.this.sessionIdGatewayProvider.get());
    }

    private NotificationProvider notificationProvider() {
      // The default provider is built on every call and then passed to the module method.
      return NotificationModule_NotificationProviderFactory.provideNotificationProvider(notificationModule, defaultNotificationProvider());
    }

    private DefaultNotificationProvider defaultNotificationProvider() {
      return new DefaultNotificationProvider(GrowthComponent.this.context, notificationStyleExtender(), notificationActionButtonExtender());
    }

    private NotificationStyleExtender notificationStyleExtender() {
      return new NotificationStyleExtender(GrowthComponent.this.imageDownloadProcessor(), GrowthComponent.this.context);
    }

    @Override
    public GrxPushConfigOptions pushConfigOptions() {
      return pushConfigOptions;
    }

    @Override
    public NotificationDisplayer notificationDisplayer() {
      // New provider chain per call; pushConfigOptions is the value fixed when this component was
      // built.
      return new NotificationDisplayer(notificationProvider(), pushConfigOptions, GrowthComponent.this.context);
    }

    private NotificationComponentImpl(NotificationModule notificationModule, GrxPushConfigOptions pushConfigOptions) {
      this.notificationModule = notificationModule;
      this.pushConfigOptions = pushConfigOptions;
    }
  }

  /**
   * Inner class: each builder is tied to the GrowthComponent that created it.
   */
  private final class NotificationComponentBuilder implements NotificationComponent.Builder {
    private GrxPushConfigOptions pushConfigOptions;

    @Override
    public NotificationComponentBuilder pushConfigOptions(GrxPushConfigOptions pushConfigOptions) {
      // Rejects null at once with NullPointerException rather than failing later in build().
      this.pushConfigOptions = Preconditions.checkNotNull(pushConfigOptions);
      return this;
    }

    @Override
    public NotificationComponent build() {
      // Throws IllegalStateException if pushConfigOptions was never set.
      Preconditions.checkBuilderRequirement(pushConfigOptions, GrxPushConfigOptions.class);
      // Each build gets its own NotificationModule.
      return new NotificationComponentImpl(new NotificationModule(), pushConfigOptions);
    }
  }

  private static final class Builder implements SeldeLixComponent.Builder {
    private Context context;

    @Override
    public Builder context(Context context) {
      // Null is rejected here with NullPointerException.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public SeldeLixComponent build() {
      // Throws IllegalStateException when context() was never called.
      Preconditions.checkBuilderRequirement(context, Context.class);
      // A new AppModule per build, so every built component holds its own set of scoped instances.
      return new GrowthComponent(new AppModule(), context);
    }
  }
}
