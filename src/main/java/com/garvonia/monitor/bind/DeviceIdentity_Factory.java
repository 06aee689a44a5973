package com.garvonia.monitor.bind;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceIdentity_Factory implements Factory<DeviceIdentity> {
  private final Provider<Context> contextProvider;

  private DeviceIdentity_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceIdentity get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceIdentity_Factory create(Provider<Context> contextProvider) {
    return new DeviceIdentity_Factory(contextProvider);
  }

  public static DeviceIdentity newInstance(Context context) {
    return new DeviceIdentity(context);
  }
}
