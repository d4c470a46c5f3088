/*
 * Builds a LoggerGateway from a Context. The factory stores only the context provider; each get
 * fetches the current context and builds a new gateway through newInstance, with no caching.
 */
package com.seldelix.gatewayimpl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoggerGatewayFactory implements Factory<LoggerGateway> {
  private final Provider<Context> contextProvider;

  public LoggerGatewayFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static LoggerGatewayFactory create(Provider<Context> contextProvider) {
    return new LoggerGatewayFactory(contextProvider);
  }

  public static LoggerGateway newInstance(Context context) {
    return new LoggerGateway(context);
  }

  @Override
  public LoggerGateway get() {
    return newInstance(contextProvider.get());
  }
}
