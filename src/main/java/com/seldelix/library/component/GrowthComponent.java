/*
 * Wires the SDK's object graph from one Android Context. The nested Builder checks the context and
 * constructs the component, whose constructor runs initialize to set up a provider for each
 * dependency. Most providers are wrapped in DoubleCheck, so each such object is built lazily on
 * first get and then reused for the component's life; the plain gateway factories build a new
 * object per call. The public accessors hand out either the shared tracker-factory provider or new
 * wrapper objects over the shared preference gateway. Push handling is rebuilt per request, with
 * its notification pieces supplied by an inner builder bound to this instance's context.
 */
package com.seldelix.library.component;

import android.content.Context;

import com.seldelix.gatewayimpl.AdvertisingIdGateway;
import com.seldelix.gatewayimpl.ClientGatewayFactory;
import com.seldelix.gatewayimpl.CoreGatewayFactory;
import com.seldelix.gatewayimpl.EventGatewayFactory;
import com.seldelix.gatewayimpl.EventQueue;
import com.seldelix.gatewayimpl.LocationGateway;
import com.seldelix.gatewayimpl.NetworkGateway;
import com.seldelix.gatewayimpl.NetworkInformationGatewayImpl;
import com.seldelix.gatewayimpl.PlatformInformationGatewayImpl;
import com.seldelix.gatewayimpl.RandomUniqueIdGatewayImpl;
import com.seldelix.gatewayimpl.ResourceGatewayImpl;
import com.seldelix.gatewayimpl.ServiceGatewayFactory;
import com.seldelix.gatewayimpl.image.ImageDownloadProcessor;
import com.seldelix.gatewayimpl.installation.AppInstallationStatusGatewayImpl;
import com.seldelix.gatewayimpl.preference.SharePreferenceGatewayImpl;
import com.seldelix.gatewayimpl.processor.impl.MoshiProcessor;
import com.seldelix.gatewayimpl.storage.FlatBufferGatewayImpl;
import com.seldelix.gatewayimpl.storage.PreferenceGatewayImpl;

import com.seldelix.library.component.module.NotificationModule;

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

import app.gateway.EventQueueGateway;
import app.gateway.PreferenceGateway;
import app.install.AppInstallEventTracker;
import app.interactor.AddEventInteractor;
import app.interactor.CommonPropertiesCollector;
import app.interactor.EventBuilder;
import app.interactor.EventQueueInteractor;
import app.interactor.SettingsValidationInteractor;
import app.prefs.migration.PreferenceHolder;
import app.prefs.migration.PrefsMigrator;
import app.sdk.interactor.NetworkInteractor;
import app.sdk.interactor.SessionIdInteractor;
import app.sdk.interactor.UserIdInteractor;
import app.sdk.interactor.profile.QueueProfileInteractor;
import app.tracker.EventTracker;
import event.processing.ProjectEventDispatcher;
import gdpr.filter.EventPropertiesFilter;
import gdpr.filter.GdprEventFilter;
import gdpr.filter.GdprEventModelFilter;
import sdk.core.storage.SdkStore;
import sdk.core.tracker.EventTrackerFactory;
import session.tracking.CounterSubject;
import session.tracking.TrackerStateSubject;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import javax.inject.Provider;

/**
 * Each instance owns its own providers, so two components built from the same Context share no
 * schedulers, queues or preference gateway objects.
 */
public final class GrowthComponent implements SeldeLixComponent {
  /**
   * Wraps the builder's Context via InstanceFactory, so every get returns that same object.
   */
  private Provider<Context> contextProvider;

  /**
   * One thread for event building, queueing and sending decisions, so the queue file is only
   * touched from it.
   */
  private Provider<Scheduler> schedulerProvider;

  /**
   * A second scheduler, separate from schedulerProvider, for NetworkGateway's sends.
   */
  private Provider<Scheduler> networkSchedulerProvider;

  /**
   * Backed by the preference store named seldelix_prefs. Settings validation, the user and session
   * id interactors, the event builder, the install tracker, the migrator, the holder and the SDK
   * store all read this one instance.
   */
  private Provider<PreferenceGateway> preferenceGatewayProvider;

  /**
   * In this component only the migrator returned by getConfigComponent reads this legacy gateway.
   */
  private Provider<PreferenceGateway> legacyPreferenceGatewayProvider;

  private Provider<ResourceGatewayImpl> resourceGatewayProvider;

  private Provider<RandomUniqueIdGatewayImpl> uniqueIdGatewayProvider;

  /**
   * Unscoped: each get builds a new EventQueue, so it is read only through
   * eventQueueGatewayProvider.
   */
  private Provider<EventQueue> eventQueueProvider;

  /**
   * Memoizes one EventQueue so that all queue users see the same instance; the lambda's return
   * type requires EventQueue to be an EventQueueGateway.
   */
  private Provider<EventQueueGateway> eventQueueGatewayProvider;

  /**
   * The single CounterSubject is shared by the queue interactor and the network interactor.
   */
  private Provider<CounterSubject> counterSubjectProvider;

  private Provider<EventQueueInteractor> eventQueueInteractorProvider;

  private Provider<SettingsValidationInteractor> settingsValidationInteractorProvider;

  private Provider<UserIdInteractor> userIdInteractorProvider;

  private Provider<SessionIdInteractor> sessionIdInteractorProvider;

  /**
   * Unscoped, like advertisingIdGatewayProvider. Both are read only inside the memoized
   * CommonPropertiesCollector lambda, so one gateway of each is built.
   */
  private Provider<LocationGateway> locationGatewayProvider;

  private Provider<AdvertisingIdGateway> advertisingIdGatewayProvider;

  private Provider<PlatformInformationGatewayImpl> platformInformationGatewayProvider;

  private Provider<CommonPropertiesCollector> commonPropertiesCollectorProvider;

  private Provider<EventBuilder> eventBuilderProvider;

  private Provider<AddEventInteractor> addEventInteractorProvider;

  /**
   * Unscoped, but read only by the memoized NetworkInteractor, so a single NetworkGateway results.
   */
  private Provider<NetworkGateway> networkGatewayProvider;

  private Provider<NetworkInteractor> networkInteractorProvider;

  private Provider<AppInstallEventTracker> appInstallEventTrackerProvider;

  /**
   * Holds one EventTrackerFactory; getTrackerProvider returns this provider object itself.
   */
  private Provider<EventTrackerFactory> trackerProvider;

  /**
   * The same Context the builder received. The push and notification objects that are built
   * outside initialize use it directly.
   */
  private final Context context;

  /**
   * Callers must call setContext before build, or build throws.
   */
  public static SeldeLixComponent.SeldeLixComponentBuilder builder() {
    return new Builder();
  }

  /**
   * Each parser gets its own new MoshiProcessor. Nothing here is cached, so every push dispatcher
   * has its own chain.
   */
  private PayloadParser payloadParser() {
    return new PayloadParser(new MoshiProcessor());
  }

  private FirebasePushProcessor firebasePushProcessor() {
    return new FirebasePushProcessor(payloadParser());
  }

  /**
   * Reads the raw context field rather than contextProvider; both hold the same object.
   */
  private ConfigValidationInteractor configValidationInteractor() {
    return new ConfigValidationInteractor(context);
  }

  /**
   * Takes a MoshiProcessor separate from the parser's, so the two never share one.
   */
  private PayloadResponseTransformer payloadResponseTransformer() {
    return new PayloadResponseTransformer(new MoshiProcessor());
  }

  /**
   * Each call starts a new single-thread executor. It runs only when a DoubleCheck provider is
   * first asked for a scheduler, so each scheduler provider creates at most one executor.
   */
  private static Scheduler newSingleThreadScheduler() {
    return Schedulers.from(Executors.newSingleThreadExecutor());
  }

  // Each provider is created after the providers it depends on.
  private void initialize(Context context) {
    // Assigned first because the factory calls below take this field's current value as an object;
    // assigning it later would leave them holding null.
    this.contextProvider = InstanceFactory.create(context);

    // Two providers over the same method give two different threads: event work runs on this one,
    // and network sends run on the next.
    this.schedulerProvider = DoubleCheck.provider(GrowthComponent::newSingleThreadScheduler);

    this.networkSchedulerProvider = DoubleCheck.provider(GrowthComponent::newSingleThreadScheduler);

    // Through DoubleCheck, the gateway is created on first use, not during initialize.
    this.preferenceGatewayProvider = DoubleCheck.provider(() -> new PreferenceGatewayImpl(contextProvider.get(), "seldelix_prefs"));

    this.legacyPreferenceGatewayProvider = DoubleCheck.provider(() -> new SharePreferenceGatewayImpl(contextProvider.get()));

    this.resourceGatewayProvider = DoubleCheck.provider(() -> new ResourceGatewayImpl(contextProvider.get()));

    this.uniqueIdGatewayProvider = DoubleCheck.provider(RandomUniqueIdGatewayImpl::new);

    // ServiceGatewayFactory takes the provider object now, so contextProvider must already be set.
    this.eventQueueProvider = ServiceGatewayFactory.create(contextProvider);

    // The lambda reads eventQueueProvider only when first called, so memoizing it turns the
    // unscoped factory into a single queue.
    this.eventQueueGatewayProvider = DoubleCheck.provider(() -> eventQueueProvider.get());

    this.counterSubjectProvider = DoubleCheck.provider(CounterSubject::new);

    // The FlatBufferGatewayImpl is built inside the lambda, so exactly one exists, owned by the
    // single interactor.
    this.eventQueueInteractorProvider = DoubleCheck.provider(() -> new EventQueueInteractor(eventQueueGatewayProvider.get(), counterSubjectProvider.get(), new FlatBufferGatewayImpl()));

    this.settingsValidationInteractorProvider = DoubleCheck.provider(() -> new SettingsValidationInteractor(preferenceGatewayProvider.get()));

    // User ids and session ids use the same preference gateway and random id source, but they are
    // separate interactors.
    this.userIdInteractorProvider = DoubleCheck.provider(() -> new UserIdInteractor(preferenceGatewayProvider.get(), uniqueIdGatewayProvider.get()));

    this.sessionIdInteractorProvider = DoubleCheck.provider(() -> new SessionIdInteractor(preferenceGatewayProvider.get(), uniqueIdGatewayProvider.get()));

    // Location and advertising-id work get the event scheduler, not the network one.
    this.locationGatewayProvider = ClientGatewayFactory.create(contextProvider, schedulerProvider);

    this.advertisingIdGatewayProvider = CoreGatewayFactory.create(contextProvider, schedulerProvider);

    this.platformInformationGatewayProvider = DoubleCheck.provider(() -> new PlatformInformationGatewayImpl(contextProvider.get()));

    // Building the collector pulls one location gateway and one advertising-id gateway from the
    // unscoped factories. Later gets return the cached collector, so no further gateways are
    // built.
    this.commonPropertiesCollectorProvider = DoubleCheck.provider(() -> new CommonPropertiesCollector(platformInformationGatewayProvider.get(), new NetworkInformationGatewayImpl(contextProvider.get()), locationGatewayProvider.get(), advertisingIdGatewayProvider.get(), schedulerProvider.get()));

    // Two distinct EventPropertiesFilter objects are created, one for the event-model filter and
    // one for the event filter.
    this.eventBuilderProvider = DoubleCheck.provider(() -> new EventBuilder(userIdInteractorProvider.get(), sessionIdInteractorProvider.get(), platformInformationGatewayProvider.get(), uniqueIdGatewayProvider.get(), commonPropertiesCollectorProvider.get(), new GdprEventModelFilter(new EventPropertiesFilter()), new GdprEventFilter(new EventPropertiesFilter()), preferenceGatewayProvider.get()));

    this.addEventInteractorProvider = DoubleCheck.provider(() -> new AddEventInteractor(schedulerProvider.get(), settingsValidationInteractorProvider.get(), eventQueueInteractorProvider.get(), eventBuilderProvider.get()));

    // The lambda returns the ResourceGatewayImpl singleton where a SessionIdGateway is expected,
    // so NetworkGateway uses the resource gateway. networkSchedulerProvider is passed as an
    // object, so it must already be assigned.
    this.networkGatewayProvider = EventGatewayFactory.create(() -> resourceGatewayProvider.get(), networkSchedulerProvider);

    // Gets both the event scheduler and the network scheduler, plus the shared queue interactor
    // and counter.
    this.networkInteractorProvider = DoubleCheck.provider(() -> new NetworkInteractor(schedulerProvider.get(), networkSchedulerProvider.get(), eventQueueInteractorProvider.get(), counterSubjectProvider.get(), networkGatewayProvider.get()));

    // Install events go through the same add-event interactor and settings validation as every
    // other event.
    this.appInstallEventTrackerProvider = DoubleCheck.provider(() -> new AppInstallEventTracker(schedulerProvider.get(), addEventInteractorProvider.get(), settingsValidationInteractorProvider.get(), new AppInstallationStatusGatewayImpl(contextProvider.get()), preferenceGatewayProvider.get()));

    // One factory; it builds one EventTracker per project id over the shared interactors.
    this.trackerProvider = DoubleCheck.provider(() -> new EventTrackerFactory(this::newEventTracker));
  }

  /**
   * Called by the factory once per project id. The interactors, schedulers and install tracker are
   * shared across trackers, while the QueueProfileInteractor, ProjectEventDispatcher and
   * TrackerStateSubject are new for each tracker. The two addEventInteractorProvider calls return
   * the same object.
   */
  private EventTracker newEventTracker(String projectId) {
    return new EventTracker(addEventInteractorProvider.get(), new QueueProfileInteractor(addEventInteractorProvider.get()), new ProjectEventDispatcher(schedulerProvider.get(), settingsValidationInteractorProvider.get(), eventQueueInteractorProvider.get(), eventBuilderProvider.get()), networkInteractorProvider.get(), appInstallEventTrackerProvider.get(), userIdInteractorProvider.get(), sessionIdInteractorProvider.get(), new TrackerStateSubject(), projectId);
  }

  @Override
  public PrefsMigrator getConfigComponent() {
    // Each call returns a new migrator, but both gateways it receives are the component-wide
    // singletons.
    return new PrefsMigrator(preferenceGatewayProvider.get(), legacyPreferenceGatewayProvider.get());
  }

  @Override
  public PreferenceHolder getSettings() {
    // Each call returns a new holder over the shared preference gateway.
    return new PreferenceHolder(preferenceGatewayProvider.get());
  }

  @Override
  public PushMessageDispatcher getPushProcessor() {
    // Each call builds a full new push chain, including a NotificationComponentBuilder tied to
    // this component through its outer instance.
    return new PushMessageDispatcher(firebasePushProcessor(), new NotificationComponentBuilder(), configValidationInteractor(), payloadResponseTransformer());
  }

  @Override
  public SdkStore getSdkStore() {
    // Each call returns a new store, but every store wraps the same preference gateway.
    return new SdkStore(preferenceGatewayProvider.get());
  }

  @Override
  public Provider<EventTrackerFactory> getTrackerProvider() {
    // Returns the memoized provider itself, so every get, from any caller, yields the same
    // EventTrackerFactory.
    return trackerProvider;
  }

  /**
   * Stores the context for the push helpers, then sets up the providers. No dependency is created
   * until a provider is first asked for it.
   */
  private GrowthComponent(Context context) {
    this.context = context;
    initialize(context);
  }

  /**
   * Inner class so it can use the outer component's context and resource gateway.
   */
  private final class NotificationComponentImpl implements PushComponent {
    private final NotificationModule notificationModule;

    private final GrxPushConfigOptions pushConfigOptions;

    /**
     * Uses the outer component's single ResourceGatewayImpl.
     */
    private NotificationActionButtonExtender notificationActionButtonExtender() {
      return new NotificationActionButtonExtender(GrowthComponent.this.context, GrowthComponent.this.resourceGatewayProvider.get());
    }

    private NotificationProvider notificationProvider() {
      // The module receives an already built default provider and returns the provider that is
      // actually used; the default is rebuilt on every call.
      return notificationModule.provideNotificationProvider(defaultNotificationProvider());
    }

    private DefaultNotificationProvider defaultNotificationProvider() {
      return new DefaultNotificationProvider(GrowthComponent.this.context, notificationStyleExtender(), notificationActionButtonExtender());
    }

    private NotificationStyleExtender notificationStyleExtender() {
      // Each style extender gets a new ImageDownloadProcessor, so none is shared between
      // displayers.
      return new NotificationStyleExtender(new ImageDownloadProcessor(), GrowthComponent.this.context);
    }

    @Override
    public GrxPushConfigOptions getPushConfigOptions() {
      return pushConfigOptions;
    }

    @Override
    public NotificationDisplayer getPayloadProcessor() {
      // Each call builds a new displayer and provider chain; only pushConfigOptions is reused.
      return new NotificationDisplayer(notificationProvider(), pushConfigOptions, GrowthComponent.this.context);
    }

    private NotificationComponentImpl(NotificationModule notificationModule, GrxPushConfigOptions pushConfigOptions) {
      this.notificationModule = notificationModule;
      this.pushConfigOptions = pushConfigOptions;
    }
  }

  private final class NotificationComponentBuilder implements PushComponent.PushComponentBuilder {
    private GrxPushConfigOptions pushConfigOptions;

    @Override
    public NotificationComponentBuilder setPushConfigOptions(GrxPushConfigOptions pushConfigOptions) {
      // A null argument throws NullPointerException here, not later at build.
      this.pushConfigOptions = Preconditions.checkNotNull(pushConfigOptions);
      return this;
    }

    @Override
    public PushComponent build() {
      // Throws IllegalStateException if setPushConfigOptions was never called.
      Preconditions.checkBuilderRequirement(pushConfigOptions, GrxPushConfigOptions.class);
      // Each build creates a new NotificationModule.
      return new NotificationComponentImpl(new NotificationModule(), pushConfigOptions);
    }
  }

  private static final class Builder implements SeldeLixComponent.SeldeLixComponentBuilder {
    private Context context;

    @Override
    public Builder setContext(Context context) {
      // A null context throws NullPointerException here.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public SeldeLixComponent build() {
      // Throws IllegalStateException when setContext() was never called.
      Preconditions.checkBuilderRequirement(context, Context.class);
      return new GrowthComponent(context);
    }
  }
}
