package com.garvonia.monitor.ui;

import com.garvonia.monitor.keepalive.KeepAliveController;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the activity's keep-alive controller by field. Each injection does a fresh provider lookup,
 * so a recreated activity gets whatever the binding yields at that time.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<KeepAliveController> keepAliveControllerProvider;

  private MainActivity_MembersInjector(
      Provider<KeepAliveController> keepAliveControllerProvider) {
    this.keepAliveControllerProvider = keepAliveControllerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectKeepAliveController(instance, keepAliveControllerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<KeepAliveController> keepAliveControllerProvider) {
    return new MainActivity_MembersInjector(keepAliveControllerProvider);
  }

  public static void injectKeepAliveController(MainActivity instance,
      KeepAliveController keepAliveController) {
    // Direct field write, so the field must stay non-private and in this package.
    instance.keepAliveController = keepAliveController;
  }
}
