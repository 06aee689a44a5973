package com.garvonia.monitor.sync;

/**
 * Entry point through which the flush receiver gets its push sync engine.
 */
public interface SyncFlushReceiver_GeneratedInjector {
  void injectSyncFlushReceiver(SyncFlushReceiver receiver);
}
