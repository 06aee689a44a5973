package com.garvonia.monitor.keepalive;

@SuppressWarnings("deprecation")
public interface KeepAliveService_GeneratedInjector {
  void injectKeepAliveService(KeepAliveService keepAliveService);
}
