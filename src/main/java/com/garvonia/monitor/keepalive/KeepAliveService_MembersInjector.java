package com.garvonia.monitor.keepalive;

import com.garvonia.monitor.sync.PushSyncEngine;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KeepAliveService_MembersInjector implements MembersInjector<KeepAliveService> {
  private final Provider<PushSyncEngine> pushSyncProvider;

  private KeepAliveService_MembersInjector(Provider<PushSyncEngine> pushSyncProvider) {
    this.pushSyncProvider = pushSyncProvider;
  }

  @Override
  public void injectMembers(KeepAliveService instance) {
    injectPushSync(instance, pushSyncProvider.get());
  }

  public static MembersInjector<KeepAliveService> create(
      Provider<PushSyncEngine> pushSyncProvider) {
    return new KeepAliveService_MembersInjector(pushSyncProvider);
  }

  // Assigns the field directly, so pushSync must stay accessible from this package.
  public static void injectPushSync(KeepAliveService instance, PushSyncEngine pushSync) {
    instance.pushSync = pushSync;
  }
}
