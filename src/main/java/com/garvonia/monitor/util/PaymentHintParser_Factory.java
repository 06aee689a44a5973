/*
 * Supplies PaymentHintParser objects to Dagger. Each get() call fetches a MatchRulesStore from the
 * held provider and passes it to newInstance, so every call builds a new parser.
 */
package com.garvonia.monitor.util;

import com.garvonia.monitor.match.MatchRulesStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PaymentHintParser_Factory implements Factory<PaymentHintParser> {
  private final Provider<MatchRulesStore> storeProvider;

  private PaymentHintParser_Factory(Provider<MatchRulesStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public PaymentHintParser get() {
    return newInstance(storeProvider.get());
  }

  public static PaymentHintParser_Factory create(Provider<MatchRulesStore> storeProvider) {
    return new PaymentHintParser_Factory(storeProvider);
  }

  /**
   * get() builds the parser through this method, and a caller that already has a store can call it
   * directly without a provider.
   */
  public static PaymentHintParser newInstance(MatchRulesStore store) {
    return new PaymentHintParser(store);
  }
}
