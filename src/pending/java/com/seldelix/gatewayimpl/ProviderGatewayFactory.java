/*
 * Builds a ProviderGateway around an EventFactory. create only stores the provider. Each get pulls
 * an EventFactory and builds a new gateway, so whether gateways share one EventFactory depends
 * only on how that provider is scoped.
 */
package com.seldelix.gatewayimpl;

import app.gateway.EventFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderGatewayFactory implements Factory<ProviderGateway> {
  private final Provider<EventFactory> eventFactoryProvider;

  public ProviderGatewayFactory(Provider<EventFactory> eventFactoryProvider) {
    this.eventFactoryProvider = eventFactoryProvider;
  }

  public static ProviderGatewayFactory create(Provider<EventFactory> eventFactoryProvider) {
    return new ProviderGatewayFactory(eventFactoryProvider);
  }

  public static ProviderGateway newInstance(EventFactory eventFactory) {
    return new ProviderGateway(eventFactory);
  }

  @Override
  public ProviderGateway get() {
    return newInstance(eventFactoryProvider.get());
  }
}
