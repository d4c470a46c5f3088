/*
 * Builds a Session from a SessionConfig and a Context. The factory keeps both providers, and each
 * get reads them and constructs a new Session through newInstance, with no caching.
 */
package com.seldelix.gatewayimpl.session;

import android.content.Context;

import core.sdk.model.config.session.SessionConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionFactory implements Factory<Session> {
  private final Provider<SessionConfig> sessionConfigProvider;

  private final Provider<Context> contextProvider;

  public SessionFactory(Provider<SessionConfig> sessionConfigProvider,
      Provider<Context> contextProvider) {
    this.sessionConfigProvider = sessionConfigProvider;
    this.contextProvider = contextProvider;
  }

  public static SessionFactory create(Provider<SessionConfig> sessionConfigProvider,
      Provider<Context> contextProvider) {
    return new SessionFactory(sessionConfigProvider, contextProvider);
  }

  public static Session newInstance(SessionConfig sessionConfig, Context context) {
    // Takes the SessionConfig before the Context, matching the constructor; the constructor,
    // create and get all keep that same order.
    return new Session(sessionConfig, context);
  }

  @Override
  public Session get() {
    return newInstance(sessionConfigProvider.get(), contextProvider.get());
  }
}
