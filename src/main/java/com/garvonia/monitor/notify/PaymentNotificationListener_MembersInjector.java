package com.garvonia.monitor.notify;

import com.garvonia.monitor.data.NotificationRepository;
import com.garvonia.monitor.sync.PushSyncEngine;
import com.garvonia.monitor.util.PaymentHintParser;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Field injection: the listener's three dependencies are assigned after the instance exists, not
 * passed to its constructor.
 */
public final class PaymentNotificationListener_MembersInjector implements MembersInjector<PaymentNotificationListener> {
  private final Provider<NotificationRepository> repositoryProvider;

  private final Provider<PushSyncEngine> pushSyncProvider;

  private final Provider<PaymentHintParser> paymentHintParserProvider;

  private PaymentNotificationListener_MembersInjector(
      Provider<NotificationRepository> repositoryProvider,
      Provider<PushSyncEngine> pushSyncProvider,
      Provider<PaymentHintParser> paymentHintParserProvider) {
    this.repositoryProvider = repositoryProvider;
    this.pushSyncProvider = pushSyncProvider;
    this.paymentHintParserProvider = paymentHintParserProvider;
  }

  @Override
  public void injectMembers(PaymentNotificationListener instance) {
    injectRepository(instance, repositoryProvider.get());
    injectPushSync(instance, pushSyncProvider.get());
    injectPaymentHintParser(instance, paymentHintParserProvider.get());
  }

  public static MembersInjector<PaymentNotificationListener> create(
      Provider<NotificationRepository> repositoryProvider,
      Provider<PushSyncEngine> pushSyncProvider,
      Provider<PaymentHintParser> paymentHintParserProvider) {
    return new PaymentNotificationListener_MembersInjector(repositoryProvider, pushSyncProvider, paymentHintParserProvider);
  }

  public static void injectRepository(PaymentNotificationListener instance,
      NotificationRepository repository) {
    // Writes the field directly, so the field must stay non-private and in this package.
    instance.repository = repository;
  }

  public static void injectPushSync(PaymentNotificationListener instance,
      PushSyncEngine pushSync) {
    instance.pushSync = pushSync;
  }

  public static void injectPaymentHintParser(PaymentNotificationListener instance,
      PaymentHintParser paymentHintParser) {
    instance.paymentHintParser = paymentHintParser;
  }
}
