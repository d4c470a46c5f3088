/*
 * Builds an EventQueue from a Context. get asks the context provider for its current value and
 * passes it to newInstance, which yields a new queue on every call.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceGatewayFactory implements Factory<EventQueue> {
  private final Provider<Context> contextProvider;

  public ServiceGatewayFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ServiceGatewayFactory create(Provider<Context> contextProvider) {
    return new ServiceGatewayFactory(contextProvider);
  }

  public static EventQueue newInstance(Context context) {
    return new EventQueue(context);
  }

  @Override
  public EventQueue get() {
    return newInstance(contextProvider.get());
  }
}
