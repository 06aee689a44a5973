/*
 * Holds UpdateViewModel's fully qualified class name as the lazy map key for the binds-module
 * entry.
 */
package com.garvonia.monitor.update;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.garvonia.monitor.update.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
