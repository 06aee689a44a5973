package com.garvonia.monitor.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MonitorViewModel_HiltModules {
  private MonitorViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds MonitorViewModel to the ViewModel map under a class key stored as a string name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MonitorViewModel.class)
    public abstract ViewModel binds(MonitorViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key matters here; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MonitorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
