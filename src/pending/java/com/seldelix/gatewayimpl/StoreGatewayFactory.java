/*
 * Builds a StoreGateway from a Context. Only the context provider is kept; each get fetches its
 * current value and passes it to newInstance, which produces a separate gateway per call.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreGatewayFactory implements Factory<StoreGateway> {
  private final Provider<Context> contextProvider;

  public StoreGatewayFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static StoreGatewayFactory create(Provider<Context> contextProvider) {
    return new StoreGatewayFactory(contextProvider);
  }

  public static StoreGateway newInstance(Context context) {
    return new StoreGateway(context);
  }

  @Override
  public StoreGateway get() {
    return newInstance(contextProvider.get());
  }
}
