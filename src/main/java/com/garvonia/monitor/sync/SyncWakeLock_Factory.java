package com.garvonia.monitor.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates a new SyncWakeLock per get(). The Context comes from the provider binding, not from this
 * class.
 */
public final class SyncWakeLock_Factory implements Factory<SyncWakeLock> {
  private final Provider<Context> contextProvider;

  private SyncWakeLock_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncWakeLock get() {
    return newInstance(contextProvider.get());
  }

  public static SyncWakeLock_Factory create(Provider<Context> contextProvider) {
    return new SyncWakeLock_Factory(contextProvider);
  }

  public static SyncWakeLock newInstance(Context context) {
    return new SyncWakeLock(context);
  }
}
