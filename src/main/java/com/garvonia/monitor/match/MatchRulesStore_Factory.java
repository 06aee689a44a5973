package com.garvonia.monitor.match;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MatchRulesStore_Factory implements Factory<MatchRulesStore> {
  private final Provider<Context> contextProvider;

  private MatchRulesStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MatchRulesStore get() {
    return newInstance(contextProvider.get());
  }

  public static MatchRulesStore_Factory create(Provider<Context> contextProvider) {
    return new MatchRulesStore_Factory(contextProvider);
  }

  public static MatchRulesStore newInstance(Context context) {
    return new MatchRulesStore(context);
  }
}
