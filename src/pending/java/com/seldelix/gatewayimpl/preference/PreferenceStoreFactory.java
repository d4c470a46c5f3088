/*
 * Builds a PreferenceStore from a Context. create only stores the context provider. Each get reads
 * that provider and constructs a new store through newInstance, so sharing one store requires a
 * scoping wrapper around this factory.
 */
package com.seldelix.gatewayimpl.preference;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceStoreFactory implements Factory<PreferenceStore> {
  private final Provider<Context> contextProvider;

  public PreferenceStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferenceStoreFactory create(Provider<Context> contextProvider) {
    return new PreferenceStoreFactory(contextProvider);
  }

  public static PreferenceStore newInstance(Context context) {
    return new PreferenceStore(context);
  }

  @Override
  public PreferenceStore get() {
    return newInstance(contextProvider.get());
  }
}
