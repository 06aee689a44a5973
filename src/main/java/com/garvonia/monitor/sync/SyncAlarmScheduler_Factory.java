package com.garvonia.monitor.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get() builds a new scheduler. The Context it receives is whichever one the Context binding
 * supplies, not chosen here.
 */
public final class SyncAlarmScheduler_Factory implements Factory<SyncAlarmScheduler> {
  private final Provider<Context> contextProvider;

  private SyncAlarmScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncAlarmScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static SyncAlarmScheduler_Factory create(Provider<Context> contextProvider) {
    return new SyncAlarmScheduler_Factory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context.
   */
  public static SyncAlarmScheduler newInstance(Context context) {
    return new SyncAlarmScheduler(context);
  }
}
