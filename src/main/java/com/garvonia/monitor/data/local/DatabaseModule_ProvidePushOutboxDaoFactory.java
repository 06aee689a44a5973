package com.garvonia.monitor.data.local;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DatabaseModule_ProvidePushOutboxDaoFactory implements Factory<PushOutboxDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvidePushOutboxDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PushOutboxDao get() {
    return providePushOutboxDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePushOutboxDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvidePushOutboxDaoFactory(dbProvider);
  }

  // If the module returns null, checkNotNullFromProvides throws NullPointerException at injection
  // time, not when the outbox is first used.
  public static PushOutboxDao providePushOutboxDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePushOutboxDao(db));
  }
}
