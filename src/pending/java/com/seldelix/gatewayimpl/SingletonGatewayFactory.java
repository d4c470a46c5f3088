/*
 * Supplies SingletonGateway objects. The factory itself is a lazily created Holder singleton, yet
 * get and newInstance build a new gateway on every call, so the type name alone brings no sharing.
 */
package com.seldelix.gatewayimpl;

import dagger.internal.Factory;

public final class SingletonGatewayFactory implements Factory<SingletonGateway> {
  @Override
  public SingletonGateway get() {
    return newInstance();
  }

  public static SingletonGatewayFactory getInstance() {
    return Holder.instance;
  }

  public static SingletonGateway newInstance() {
    return new SingletonGateway();
  }

  private static final class Holder {
    private static final SingletonGatewayFactory instance = new SingletonGatewayFactory();
  }
}
