package com.garvonia.monitor.ui;

/**
 * Entry point through which the main activity gets its field dependencies.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
