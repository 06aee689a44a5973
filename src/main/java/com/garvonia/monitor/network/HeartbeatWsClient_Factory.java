package com.garvonia.monitor.network;

import com.garvonia.monitor.bind.DeviceIdentity;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HeartbeatWsClient_Factory implements Factory<HeartbeatWsClient> {
  private final Provider<DeviceIdentity> identityProvider;

  private HeartbeatWsClient_Factory(Provider<DeviceIdentity> identityProvider) {
    this.identityProvider = identityProvider;
  }

  @Override
  public HeartbeatWsClient get() {
    return newInstance(identityProvider.get());
  }

  public static HeartbeatWsClient_Factory create(Provider<DeviceIdentity> identityProvider) {
    return new HeartbeatWsClient_Factory(identityProvider);
  }

  public static HeartbeatWsClient newInstance(DeviceIdentity identity) {
    return new HeartbeatWsClient(identity);
  }
}
