package com.garvonia.monitor.ui;

public final class MonitorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal MonitorViewModel's fully qualified class name, since this string is the map key.
   */
  public static String lazyClassKeyName = "com.garvonia.monitor.ui.MonitorViewModel";

  /**
   * Never read. Its declared type ties this key holder to MonitorViewModel.
   */
  @SuppressWarnings("unused")
  static MonitorViewModel keepFieldType = null;
}
