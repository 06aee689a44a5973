package com.garvonia.monitor.ui;

import dagger.internal.Factory;

/**
 * Stateless, so one shared instance serves every create() call. InstanceHolder delays building it
 * until first use.
 */
public final class MonitorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MonitorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true, delegated to KeyModule.
   */
  public static boolean provide() {
    return MonitorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MonitorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MonitorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
