package com.seldelix.gatewayimpl;

import android.content.Context;

import app.gateway.ModelConverter;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Creates a new ManagerGateway per get(), fetching Context, ModelConverter and Scheduler from their
 * providers on every call.
 */
public final class ManagerGatewayFactory implements Factory<ManagerGateway> {
  private final Provider<Context> contextProvider;

  private final Provider<ModelConverter> modelConverterProvider;

  private final Provider<Scheduler> schedulerProvider;

  public ManagerGatewayFactory(Provider<Context> contextProvider,
      Provider<ModelConverter> modelConverterProvider, Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.modelConverterProvider = modelConverterProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static ManagerGatewayFactory create(Provider<Context> contextProvider,
      Provider<ModelConverter> modelConverterProvider, Provider<Scheduler> schedulerProvider) {
    return new ManagerGatewayFactory(contextProvider, modelConverterProvider, schedulerProvider);
  }

  public static ManagerGateway newInstance(Context context, ModelConverter modelConverter,
      Scheduler scheduler) {
    return new ManagerGateway(context, modelConverter, scheduler);
  }

  @Override
  public ManagerGateway get() {
    // Arguments follow the newInstance order of context, converter, then scheduler; sharing of each
    // depends only on its own provider's scope.
    return newInstance(contextProvider.get(), modelConverterProvider.get(), schedulerProvider.get());
  }
}
