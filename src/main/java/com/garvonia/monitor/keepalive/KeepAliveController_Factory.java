package com.garvonia.monitor.keepalive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KeepAliveController_Factory implements Factory<KeepAliveController> {
  private final Provider<Context> contextProvider;

  private KeepAliveController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KeepAliveController get() {
    return newInstance(contextProvider.get());
  }

  public static KeepAliveController_Factory create(Provider<Context> contextProvider) {
    return new KeepAliveController_Factory(contextProvider);
  }

  public static KeepAliveController newInstance(Context context) {
    return new KeepAliveController(context);
  }
}
