/*
 * Supplies UpdateDownloader objects to Dagger: each get() call pulls a Context from the held
 * provider and hands it to newInstance, so a new downloader is built every time and nothing is
 * cached here.
 */
package com.garvonia.monitor.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateDownloader_Factory implements Factory<UpdateDownloader> {
  private final Provider<Context> contextProvider;

  private UpdateDownloader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateDownloader get() {
    return newInstance(contextProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain the factory.
   */
  public static UpdateDownloader_Factory create(Provider<Context> contextProvider) {
    return new UpdateDownloader_Factory(contextProvider);
  }

  public static UpdateDownloader newInstance(Context context) {
    return new UpdateDownloader(context);
  }
}
