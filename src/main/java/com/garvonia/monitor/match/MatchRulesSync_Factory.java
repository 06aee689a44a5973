package com.garvonia.monitor.match;

import com.garvonia.monitor.bind.BoundAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MatchRulesSync_Factory implements Factory<MatchRulesSync> {
  private final Provider<BoundAccountRepository> accountsProvider;

  private final Provider<MatchRulesStore> storeProvider;

  private MatchRulesSync_Factory(Provider<BoundAccountRepository> accountsProvider,
      Provider<MatchRulesStore> storeProvider) {
    this.accountsProvider = accountsProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public MatchRulesSync get() {
    // The accounts repository is resolved before the rules store, matching the constructor order.
    return newInstance(accountsProvider.get(), storeProvider.get());
  }

  public static MatchRulesSync_Factory create(
      Provider<BoundAccountRepository> accountsProvider, Provider<MatchRulesStore> storeProvider) {
    return new MatchRulesSync_Factory(accountsProvider, storeProvider);
  }

  public static MatchRulesSync newInstance(BoundAccountRepository accounts,
      MatchRulesStore store) {
    return new MatchRulesSync(accounts, store);
  }
}
