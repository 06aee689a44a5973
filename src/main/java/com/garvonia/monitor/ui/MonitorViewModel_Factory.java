package com.garvonia.monitor.ui;

import android.content.Context;

import com.garvonia.monitor.bind.BoundAccountRepository;
import com.garvonia.monitor.data.NotificationRepository;
import com.garvonia.monitor.data.local.PushOutboxDao;
import com.garvonia.monitor.keepalive.KeepAliveController;
import com.garvonia.monitor.match.MatchRulesStore;
import com.garvonia.monitor.network.GarvoNiaApiClient;
import com.garvonia.monitor.sync.PushSyncEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds the monitor view model from eight dependencies, including a Context. The parameter order
 * here must match MonitorViewModel's constructor exactly.
 */
public final class MonitorViewModel_Factory implements Factory<MonitorViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationRepository> repositoryProvider;

  private final Provider<PushOutboxDao> pushOutboxDaoProvider;

  private final Provider<MatchRulesStore> matchRulesStoreProvider;

  private final Provider<KeepAliveController> keepAliveControllerProvider;

  private final Provider<BoundAccountRepository> boundAccountsProvider;

  private final Provider<PushSyncEngine> pushSyncProvider;

  private final Provider<GarvoNiaApiClient> apiProvider;

  private MonitorViewModel_Factory(Provider<Context> contextProvider,
      Provider<NotificationRepository> repositoryProvider,
      Provider<PushOutboxDao> pushOutboxDaoProvider,
      Provider<MatchRulesStore> matchRulesStoreProvider,
      Provider<KeepAliveController> keepAliveControllerProvider,
      Provider<BoundAccountRepository> boundAccountsProvider,
      Provider<PushSyncEngine> pushSyncProvider, Provider<GarvoNiaApiClient> apiProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.pushOutboxDaoProvider = pushOutboxDaoProvider;
    this.matchRulesStoreProvider = matchRulesStoreProvider;
    this.keepAliveControllerProvider = keepAliveControllerProvider;
    this.boundAccountsProvider = boundAccountsProvider;
    this.pushSyncProvider = pushSyncProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MonitorViewModel get() {
    // Every provider is read on each call, in parameter order, so each new view model gets
    // instances according to the bindings' scopes.
    return newInstance(contextProvider.get(), repositoryProvider.get(), pushOutboxDaoProvider.get(), matchRulesStoreProvider.get(), keepAliveControllerProvider.get(), boundAccountsProvider.get(), pushSyncProvider.get(), apiProvider.get());
  }

  public static MonitorViewModel_Factory create(Provider<Context> contextProvider,
      Provider<NotificationRepository> repositoryProvider,
      Provider<PushOutboxDao> pushOutboxDaoProvider,
      Provider<MatchRulesStore> matchRulesStoreProvider,
      Provider<KeepAliveController> keepAliveControllerProvider,
      Provider<BoundAccountRepository> boundAccountsProvider,
      Provider<PushSyncEngine> pushSyncProvider, Provider<GarvoNiaApiClient> apiProvider) {
    return new MonitorViewModel_Factory(contextProvider, repositoryProvider, pushOutboxDaoProvider, matchRulesStoreProvider, keepAliveControllerProvider, boundAccountsProvider, pushSyncProvider, apiProvider);
  }

  /**
   * All parameter types are distinct, so a reordered argument list fails to compile instead of
   * assigning the wrong dependency.
   */
  public static MonitorViewModel newInstance(Context context, NotificationRepository repository,
      PushOutboxDao pushOutboxDao, MatchRulesStore matchRulesStore,
      KeepAliveController keepAliveController, BoundAccountRepository boundAccounts,
      PushSyncEngine pushSync, GarvoNiaApiClient api) {
    return new MonitorViewModel(context, repository, pushOutboxDao, matchRulesStore, keepAliveController, boundAccounts, pushSync, api);
  }
}
