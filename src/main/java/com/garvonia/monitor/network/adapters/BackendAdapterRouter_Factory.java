package com.garvonia.monitor.network.adapters;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates a new router on every get(); this class keeps no instance, so any reuse of one router
 * has to come from the binding's scope.
 */
public final class BackendAdapterRouter_Factory implements Factory<BackendAdapterRouter> {
  private final Provider<UnifiedAdapter> unifiedProvider;

  private BackendAdapterRouter_Factory(Provider<UnifiedAdapter> unifiedProvider) {
    this.unifiedProvider = unifiedProvider;
  }

  @Override
  public BackendAdapterRouter get() {
    // The UnifiedAdapter is looked up when get() runs, not when this factory is built.
    return newInstance(unifiedProvider.get());
  }

  public static BackendAdapterRouter_Factory create(Provider<UnifiedAdapter> unifiedProvider) {
    return new BackendAdapterRouter_Factory(unifiedProvider);
  }

  public static BackendAdapterRouter newInstance(UnifiedAdapter unified) {
    return new BackendAdapterRouter(unified);
  }
}
