/*
 * Builds a NetworkClient from a Context and a PreferenceGateway. The factory holds the two
 * providers; each get reads both and hands them to newInstance, so every call yields a new client.
 */
package com.seldelix.gatewayimpl.network;

import android.content.Context;

import app.gateway.PreferenceGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkClientFactory implements Factory<NetworkClient> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceGateway> preferenceGatewayProvider;

  public NetworkClientFactory(Provider<Context> contextProvider,
      Provider<PreferenceGateway> preferenceGatewayProvider) {
    this.contextProvider = contextProvider;
    this.preferenceGatewayProvider = preferenceGatewayProvider;
  }

  public static NetworkClientFactory create(Provider<Context> contextProvider,
      Provider<PreferenceGateway> preferenceGatewayProvider) {
    return new NetworkClientFactory(contextProvider, preferenceGatewayProvider);
  }

  public static NetworkClient newInstance(Context context, PreferenceGateway preferenceGateway) {
    return new NetworkClient(context, preferenceGateway);
  }

  @Override
  public NetworkClient get() {
    // This factory caches nothing, so clients share one PreferenceGateway only if a memoized
    // preference provider is passed in.
    return newInstance(contextProvider.get(), preferenceGatewayProvider.get());
  }
}
