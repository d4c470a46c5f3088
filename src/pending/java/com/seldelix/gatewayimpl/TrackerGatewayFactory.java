/*
 * Builds a TrackerGateway from a Context. The factory keeps just the context provider, and each
 * get reads it and constructs a new gateway through newInstance, so nothing is cached or shared
 * here.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackerGatewayFactory implements Factory<TrackerGateway> {
  private final Provider<Context> contextProvider;

  public TrackerGatewayFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static TrackerGatewayFactory create(Provider<Context> contextProvider) {
    return new TrackerGatewayFactory(contextProvider);
  }

  public static TrackerGateway newInstance(Context context) {
    return new TrackerGateway(context);
  }

  @Override
  public TrackerGateway get() {
    return newInstance(contextProvider.get());
  }
}
