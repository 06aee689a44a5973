package com.garvonia.monitor.sync;

import com.garvonia.monitor.bind.BoundAccountRepository;
import com.garvonia.monitor.config.RuntimeConfigStore;
import com.garvonia.monitor.data.local.PushOutboxDao;
import com.garvonia.monitor.match.MatchRulesSync;
import com.garvonia.monitor.network.HeartbeatWsClient;
import com.garvonia.monitor.network.adapters.BackendAdapterRouter;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies PushSyncEngine with eight collaborators in the constructor's exact order. Any added,
 * removed or reordered constructor parameter must be mirrored in the constructor here, get(),
 * create() and newInstance().
 */
public final class PushSyncEngine_Factory implements Factory<PushSyncEngine> {
  private final Provider<BoundAccountRepository> accountsProvider;

  private final Provider<PushOutboxDao> outboxDaoProvider;

  private final Provider<BackendAdapterRouter> adaptersProvider;

  private final Provider<HeartbeatWsClient> heartbeatWsProvider;

  private final Provider<SyncWakeLock> wakeLockProvider;

  private final Provider<SyncAlarmScheduler> alarmsProvider;

  private final Provider<MatchRulesSync> matchRulesSyncProvider;

  private final Provider<RuntimeConfigStore> runtimeConfigProvider;

  private PushSyncEngine_Factory(Provider<BoundAccountRepository> accountsProvider,
      Provider<PushOutboxDao> outboxDaoProvider,
      Provider<BackendAdapterRouter> adaptersProvider,
      Provider<HeartbeatWsClient> heartbeatWsProvider, Provider<SyncWakeLock> wakeLockProvider,
      Provider<SyncAlarmScheduler> alarmsProvider, Provider<MatchRulesSync> matchRulesSyncProvider,
      Provider<RuntimeConfigStore> runtimeConfigProvider) {
    this.accountsProvider = accountsProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.adaptersProvider = adaptersProvider;
    this.heartbeatWsProvider = heartbeatWsProvider;
    this.wakeLockProvider = wakeLockProvider;
    this.alarmsProvider = alarmsProvider;
    this.matchRulesSyncProvider = matchRulesSyncProvider;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public PushSyncEngine get() {
    // All eight providers are resolved on every call, in parameter order. If any lookup throws, no
    // engine is created.
    return newInstance(accountsProvider.get(), outboxDaoProvider.get(), adaptersProvider.get(), heartbeatWsProvider.get(), wakeLockProvider.get(), alarmsProvider.get(), matchRulesSyncProvider.get(), runtimeConfigProvider.get());
  }

  public static PushSyncEngine_Factory create(Provider<BoundAccountRepository> accountsProvider,
      Provider<PushOutboxDao> outboxDaoProvider,
      Provider<BackendAdapterRouter> adaptersProvider,
      Provider<HeartbeatWsClient> heartbeatWsProvider, Provider<SyncWakeLock> wakeLockProvider,
      Provider<SyncAlarmScheduler> alarmsProvider, Provider<MatchRulesSync> matchRulesSyncProvider,
      Provider<RuntimeConfigStore> runtimeConfigProvider) {
    return new PushSyncEngine_Factory(accountsProvider, outboxDaoProvider, adaptersProvider, heartbeatWsProvider, wakeLockProvider, alarmsProvider, matchRulesSyncProvider, runtimeConfigProvider);
  }

  /**
   * Every parameter has a distinct type, so a wrong argument order fails to compile rather than
   * wiring the wrong object.
   */
  public static PushSyncEngine newInstance(BoundAccountRepository accounts,
      PushOutboxDao outboxDao, BackendAdapterRouter adapters, HeartbeatWsClient heartbeatWs,
      SyncWakeLock wakeLock, SyncAlarmScheduler alarms, MatchRulesSync matchRulesSync,
      RuntimeConfigStore runtimeConfig) {
    return new PushSyncEngine(accounts, outboxDao, adapters, heartbeatWs, wakeLock, alarms, matchRulesSync, runtimeConfig);
  }
}
