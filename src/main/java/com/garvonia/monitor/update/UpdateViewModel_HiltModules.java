/*
 * Registers UpdateViewModel with Dagger through two modules that both use UpdateViewModel.class as
 * the map key. One binds the view model itself as the map value, and the other puts a constant
 * true under the same key.
 */
package com.garvonia.monitor.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateViewModel_HiltModules {
  private UpdateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    public abstract ViewModel binds(UpdateViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Every call returns true, so the map entry keyed by UpdateViewModel always holds true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
