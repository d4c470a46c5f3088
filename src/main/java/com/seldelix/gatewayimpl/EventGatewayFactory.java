package com.seldelix.gatewayimpl;

import app.gateway.SessionIdGateway;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Returns a new NetworkGateway per get(). Both inputs are fetched on each call, so two gateways
 * share a SessionIdGateway or Scheduler only if those providers are scoped.
 */
public final class EventGatewayFactory implements Factory<NetworkGateway> {
  private final Provider<SessionIdGateway> sessionIdGatewayProvider;

  private final Provider<Scheduler> schedulerProvider;

  public EventGatewayFactory(Provider<SessionIdGateway> sessionIdGatewayProvider,
      Provider<Scheduler> schedulerProvider) {
    this.sessionIdGatewayProvider = sessionIdGatewayProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static EventGatewayFactory create(Provider<SessionIdGateway> sessionIdGatewayProvider,
      Provider<Scheduler> schedulerProvider) {
    return new EventGatewayFactory(sessionIdGatewayProvider, schedulerProvider);
  }

  public static NetworkGateway newInstance(SessionIdGateway sessionIdGateway, Scheduler scheduler) {
    return new NetworkGateway(sessionIdGateway, scheduler);
  }

  @Override
  public NetworkGateway get() {
    return newInstance(sessionIdGatewayProvider.get(), schedulerProvider.get());
  }
}
