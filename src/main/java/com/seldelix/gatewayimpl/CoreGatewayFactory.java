/*
 * Builds an AdvertisingIdGateway from a Context and a Scheduler. The constructor and create only
 * store the providers and fetch nothing. get reads both providers on every call and passes them to
 * newInstance, so repeated calls give distinct gateways.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CoreGatewayFactory implements Factory<AdvertisingIdGateway> {
  private final Provider<Context> contextProvider;

  /**
   * Despite the field name, this value is passed as the Scheduler argument of the constructor.
   */
  private final Provider<Scheduler> cacheProvider;

  public CoreGatewayFactory(Provider<Context> contextProvider, Provider<Scheduler> cacheProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  public static CoreGatewayFactory create(Provider<Context> contextProvider, Provider<Scheduler> cacheProvider) {
    return new CoreGatewayFactory(contextProvider, cacheProvider);
  }

  public static AdvertisingIdGateway newInstance(Context context, Scheduler scheduler) {
    return new AdvertisingIdGateway(context, scheduler);
  }

  @Override
  public AdvertisingIdGateway get() {
    // Provider values are read here rather than in create, so the providers can be handed over
    // before their values exist.
    return newInstance(contextProvider.get(), cacheProvider.get());
  }
}
