package com.garvonia.monitor.config;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RuntimeConfigStore_Factory implements Factory<RuntimeConfigStore> {
  private final Provider<Context> contextProvider;

  private RuntimeConfigStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RuntimeConfigStore get() {
    return newInstance(contextProvider.get());
  }

  public static RuntimeConfigStore_Factory create(Provider<Context> contextProvider) {
    return new RuntimeConfigStore_Factory(contextProvider);
  }

  public static RuntimeConfigStore newInstance(Context context) {
    return new RuntimeConfigStore(context);
  }
}
