/*
 * Builds a LocationGateway from a Context and a Scheduler for Dagger-style injection. create only
 * stores the two providers. Each get pulls one value from each provider and hands them to
 * newInstance, which calls the constructor, so every get returns a new gateway.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ClientGatewayFactory implements Factory<LocationGateway> {
  private final Provider<Context> contextProvider;

  private final Provider<Scheduler> schedulerProvider;

  public ClientGatewayFactory(Provider<Context> contextProvider,
      Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static ClientGatewayFactory create(Provider<Context> contextProvider,
      Provider<Scheduler> schedulerProvider) {
    return new ClientGatewayFactory(contextProvider, schedulerProvider);
  }

  public static LocationGateway newInstance(Context context, Scheduler scheduler) {
    return new LocationGateway(context, scheduler);
  }

  @Override
  public LocationGateway get() {
    // Nothing is cached here, so a caller that wants one shared gateway must wrap this factory in
    // a scoping provider such as DoubleCheck.
    return newInstance(contextProvider.get(), schedulerProvider.get());
  }
}
