/*
 * Supplies SessionState objects. The factory is a Holder-held singleton created on first
 * getInstance, but get and newInstance return a new SessionState on every call.
 */
package com.seldelix.gatewayimpl.session;

import dagger.internal.Factory;

public final class SessionSingletonFactory implements Factory<SessionState> {
  @Override
  public SessionState get() {
    return newInstance();
  }

  public static SessionSingletonFactory getInstance() {
    return Holder.instance;
  }

  public static SessionState newInstance() {
    return new SessionState();
  }

  private static final class Holder {
    private static final SessionSingletonFactory instance = new SessionSingletonFactory();
  }
}
