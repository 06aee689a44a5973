package com.garvonia.monitor.notify;

/**
 * Entry point through which the listener service receives its field dependencies.
 */
public interface PaymentNotificationListener_GeneratedInjector {
  void injectPaymentNotificationListener(PaymentNotificationListener service);
}
