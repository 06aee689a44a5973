package com.garvonia.monitor.network.adapters;

import com.garvonia.monitor.network.GarvoNiaApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get() builds a fresh UnifiedAdapter and fetches the API client at that moment; the client
 * is never stored here.
 */
public final class UnifiedAdapter_Factory implements Factory<UnifiedAdapter> {
  private final Provider<GarvoNiaApiClient> apiProvider;

  private UnifiedAdapter_Factory(Provider<GarvoNiaApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public UnifiedAdapter get() {
    return newInstance(apiProvider.get());
  }

  public static UnifiedAdapter_Factory create(Provider<GarvoNiaApiClient> apiProvider) {
    return new UnifiedAdapter_Factory(apiProvider);
  }

  /**
   * Lets a caller pass an existing client directly, with no provider lookup.
   */
  public static UnifiedAdapter newInstance(GarvoNiaApiClient api) {
    return new UnifiedAdapter(api);
  }
}
