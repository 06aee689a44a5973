package com.garvonia.monitor.network;

import com.garvonia.monitor.bind.DeviceIdentity;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GarvoNiaApiClient_Factory implements Factory<GarvoNiaApiClient> {
  private final Provider<DeviceIdentity> identityProvider;

  private GarvoNiaApiClient_Factory(Provider<DeviceIdentity> identityProvider) {
    this.identityProvider = identityProvider;
  }

  @Override
  public GarvoNiaApiClient get() {
    return newInstance(identityProvider.get());
  }

  public static GarvoNiaApiClient_Factory create(Provider<DeviceIdentity> identityProvider) {
    return new GarvoNiaApiClient_Factory(identityProvider);
  }

  public static GarvoNiaApiClient newInstance(DeviceIdentity identity) {
    return new GarvoNiaApiClient(identity);
  }
}
