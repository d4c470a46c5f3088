/*
 * Builds a ReceiverGateway from a Context. Each get reads the context provider anew and builds a
 * new gateway through newInstance, so callers that want one shared instance must wrap this factory
 * in a scoping provider.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiverGatewayFactory implements Factory<ReceiverGateway> {
  private final Provider<Context> contextProvider;

  public ReceiverGatewayFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ReceiverGatewayFactory create(Provider<Context> contextProvider) {
    return new ReceiverGatewayFactory(contextProvider);
  }

  public static ReceiverGateway newInstance(Context context) {
    return new ReceiverGateway(context);
  }

  @Override
  public ReceiverGateway get() {
    return newInstance(contextProvider.get());
  }
}
