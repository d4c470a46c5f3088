/*
 * Supplies UserProfileMapper objects through a singleton factory. getInstance returns the one
 * factory held by Holder, created when Holder is first loaded, while get and newInstance build a
 * new mapper on each call.
 */
package com.seldelix.gatewayimpl;

import dagger.internal.Factory;

public final class ConfigGatewayFactory implements Factory<UserProfileMapper> {
  @Override
  public UserProfileMapper get() {
    return newInstance();
  }

  public static ConfigGatewayFactory getInstance() {
    return Holder.instance;
  }

  public static UserProfileMapper newInstance() {
    return new UserProfileMapper();
  }

  private static final class Holder {
    private static final ConfigGatewayFactory instance = new ConfigGatewayFactory();
  }
}
