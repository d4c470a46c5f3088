/*
 * Supplies SessionProvider objects. getInstance returns the single factory held by Holder, created
 * on first access, while get and newInstance build a new SessionProvider on every call.
 */
package com.seldelix.gatewayimpl.session;

import dagger.internal.Factory;

public final class SessionProviderFactory implements Factory<SessionProvider> {
  @Override
  public SessionProvider get() {
    return newInstance();
  }

  public static SessionProviderFactory getInstance() {
    return Holder.instance;
  }

  public static SessionProvider newInstance() {
    return new SessionProvider();
  }

  private static final class Holder {
    private static final SessionProviderFactory instance = new SessionProviderFactory();
  }
}
