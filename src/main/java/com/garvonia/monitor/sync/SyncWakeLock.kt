/*
 * Holds one partial wake lock that keeps the CPU awake while a block runs. The lock is taken with
 * a timeout before the block and released afterwards, even if the block throws. The lock is not
 * reference counted, so overlapping callers share one hold, and the first to finish releases it
 * for all.
 */
package com.garvonia.monitor.sync

import android.content.Context
import android.os.PowerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncWakeLock @Inject constructor(
  @ApplicationContext private val context: Context,
) {

  private val lock by lazy {
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
      .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "garvonia:push").apply { setReferenceCounted(false) }
  }

  fun withWake(timeoutMs: Long = 60_000L, block: () -> Unit) {
    // A lock that is already held keeps its original timeout.
    synchronized(lock) { if (!lock.isHeld) lock.acquire(timeoutMs) }
    try {
      block()
    } finally {
      synchronized(lock) { if (lock.isHeld) runCatching { lock.release() } }
    }
  }

  suspend fun <T> withWakeSuspend(
    timeoutMs: Long = 60_000L,
    block: suspend () -> T,
  ): T {
    synchronized(lock) { if (!lock.isHeld) lock.acquire(timeoutMs) }
    try {
      return block()
    } finally {
      synchronized(lock) { if (lock.isHeld) runCatching { lock.release() } }
    }
  }
}
