package com.garvonia.monitor.sync;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Field injection for the flush receiver: pushSync is assigned after the instance exists, with one
 * provider lookup per injection.
 */
public final class SyncFlushReceiver_MembersInjector implements MembersInjector<SyncFlushReceiver> {
  private final Provider<PushSyncEngine> pushSyncProvider;

  private SyncFlushReceiver_MembersInjector(Provider<PushSyncEngine> pushSyncProvider) {
    this.pushSyncProvider = pushSyncProvider;
  }

  @Override
  public void injectMembers(SyncFlushReceiver instance) {
    injectPushSync(instance, pushSyncProvider.get());
  }

  public static MembersInjector<SyncFlushReceiver> create(
      Provider<PushSyncEngine> pushSyncProvider) {
    return new SyncFlushReceiver_MembersInjector(pushSyncProvider);
  }

  public static void injectPushSync(SyncFlushReceiver instance, PushSyncEngine pushSync) {
    instance.pushSync = pushSync;
  }
}
