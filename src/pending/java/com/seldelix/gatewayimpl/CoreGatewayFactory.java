package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import h.a.e_2;

import javax.inject.Provider;

/**
 * Creates a new AdvertisingIdGateway on each get(); this factory caches nothing.
 */
public final class CoreGatewayFactory implements Factory<AdvertisingIdGateway> {
  private final Provider<Context> contextProvider;

  /**
   * Despite the field name, this value is passed as the e_2 argument of the constructor.
   */
  private final Provider<e_2> cacheProvider;

  public CoreGatewayFactory(Provider<Context> contextProvider, Provider<e_2> cacheProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  public static CoreGatewayFactory create(Provider<Context> contextProvider, Provider<e_2> cacheProvider) {
    return new CoreGatewayFactory(contextProvider, cacheProvider);
  }

  public static AdvertisingIdGateway newInstance(Context context, e_2 scheduler) {
    return new AdvertisingIdGateway(context, scheduler);
  }

  @Override
  public AdvertisingIdGateway get() {
    return newInstance(contextProvider.get(), cacheProvider.get());
  }
}
