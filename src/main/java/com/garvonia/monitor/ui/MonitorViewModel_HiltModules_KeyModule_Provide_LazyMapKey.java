package com.garvonia.monitor.ui;

public final class MonitorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal MonitorViewModel's fully qualified name, matching the bind-side key.
   */
  public static String lazyClassKeyName = "com.garvonia.monitor.ui.MonitorViewModel";

  @SuppressWarnings("unused")
  static MonitorViewModel keepFieldType = null;
}
