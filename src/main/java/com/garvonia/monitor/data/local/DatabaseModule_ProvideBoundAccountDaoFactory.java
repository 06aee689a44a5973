package com.garvonia.monitor.data.local;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DatabaseModule_ProvideBoundAccountDaoFactory implements Factory<BoundAccountDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideBoundAccountDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BoundAccountDao get() {
    return provideBoundAccountDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideBoundAccountDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideBoundAccountDaoFactory(dbProvider);
  }

  // DatabaseModule.INSTANCE is a single module object. If it yields null, checkNotNullFromProvides
  // throws NullPointerException here rather than at a later use.
  public static BoundAccountDao provideBoundAccountDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBoundAccountDao(db));
  }
}
