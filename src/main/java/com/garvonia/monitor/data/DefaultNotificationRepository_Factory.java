package com.garvonia.monitor.data;

import com.garvonia.monitor.data.local.NotificationDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultNotificationRepository_Factory implements Factory<DefaultNotificationRepository> {
  private final Provider<NotificationDao> daoProvider;

  private DefaultNotificationRepository_Factory(Provider<NotificationDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public DefaultNotificationRepository get() {
    return newInstance(daoProvider.get());
  }

  public static DefaultNotificationRepository_Factory create(
      Provider<NotificationDao> daoProvider) {
    return new DefaultNotificationRepository_Factory(daoProvider);
  }

  public static DefaultNotificationRepository newInstance(NotificationDao dao) {
    return new DefaultNotificationRepository(dao);
  }
}
