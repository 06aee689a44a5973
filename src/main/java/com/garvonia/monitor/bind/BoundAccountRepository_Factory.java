package com.garvonia.monitor.bind;

import com.garvonia.monitor.config.RuntimeConfigStore;
import com.garvonia.monitor.data.local.BoundAccountDao;
import com.garvonia.monitor.network.HeartbeatWsClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BoundAccountRepository_Factory implements Factory<BoundAccountRepository> {
  private final Provider<BoundAccountDao> daoProvider;

  private final Provider<HeartbeatWsClient> heartbeatWsProvider;

  private final Provider<RuntimeConfigStore> runtimeConfigProvider;

  private BoundAccountRepository_Factory(Provider<BoundAccountDao> daoProvider,
      Provider<HeartbeatWsClient> heartbeatWsProvider,
      Provider<RuntimeConfigStore> runtimeConfigProvider) {
    this.daoProvider = daoProvider;
    this.heartbeatWsProvider = heartbeatWsProvider;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public BoundAccountRepository get() {
    // Providers are resolved in constructor argument order: dao, then heartbeat client, then
    // runtime config.
    return newInstance(daoProvider.get(), heartbeatWsProvider.get(), runtimeConfigProvider.get());
  }

  public static BoundAccountRepository_Factory create(Provider<BoundAccountDao> daoProvider,
      Provider<HeartbeatWsClient> heartbeatWsProvider,
      Provider<RuntimeConfigStore> runtimeConfigProvider) {
    return new BoundAccountRepository_Factory(daoProvider, heartbeatWsProvider, runtimeConfigProvider);
  }

  // Constructs directly from ready instances, skipping the providers.
  public static BoundAccountRepository newInstance(BoundAccountDao dao,
      HeartbeatWsClient heartbeatWs, RuntimeConfigStore runtimeConfig) {
    return new BoundAccountRepository(dao, heartbeatWs, runtimeConfig);
  }
}
