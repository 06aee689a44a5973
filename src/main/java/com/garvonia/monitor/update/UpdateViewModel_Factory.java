/*
 * Builds UpdateViewModel objects for Dagger from three providers: a Context, an UpdateChecker and
 * an UpdateDownloader. Each get() asks all three providers for a value, in that order, and passes
 * them to newInstance, which calls the constructor directly; no instance is kept between calls.
 */
package com.garvonia.monitor.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<UpdateChecker> checkerProvider;

  private final Provider<UpdateDownloader> downloaderProvider;

  private UpdateViewModel_Factory(Provider<Context> contextProvider,
      Provider<UpdateChecker> checkerProvider, Provider<UpdateDownloader> downloaderProvider) {
    this.contextProvider = contextProvider;
    this.checkerProvider = checkerProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public UpdateViewModel get() {
    return newInstance(contextProvider.get(), checkerProvider.get(), downloaderProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UpdateChecker> checkerProvider, Provider<UpdateDownloader> downloaderProvider) {
    return new UpdateViewModel_Factory(contextProvider, checkerProvider, downloaderProvider);
  }

  /**
   * Being static, this lets a caller that already holds the three dependencies build the view
   * model without the factory or any providers.
   */
  public static UpdateViewModel newInstance(Context context, UpdateChecker checker,
      UpdateDownloader downloader) {
    return new UpdateViewModel(context, checker, downloader);
  }
}
