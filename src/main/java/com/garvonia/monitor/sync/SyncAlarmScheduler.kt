/*
 * Schedules a one-shot wakeup alarm that broadcasts ACTION_FLUSH to SyncFlushReceiver after a
 * delay on the elapsed-realtime clock. Each call takes a fresh request code from a shared counter,
 * so a new call adds a separate alarm instead of replacing an earlier one. On Android 12 and later
 * it uses an exact alarm only when exact alarms are allowed, and otherwise an inexact one that can
 * still fire in idle mode.
 */
package com.garvonia.monitor.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncAlarmScheduler @Inject constructor(
  @ApplicationContext private val context: Context,
) {

  /**
   * Masked to 16 bits below, so request codes run 1 to 65535, then 0, 1 and on.
   */
  private val seq = AtomicInteger(1)

  fun scheduleFlush(delayMs: Long = 2_000L) {
    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val pi = pendingIntent(seq.getAndIncrement() and 0xFFFF)
    // For example, 100_000 ms since boot plus the default 2_000 gives 102_000.
    val triggerAt = SystemClock.elapsedRealtime() + delayMs
    // Scheduling errors are swallowed, so the caller is never told that no alarm was set.
    runCatching {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (runCatching { am.canScheduleExactAlarms() }.getOrDefault(false)) {
          am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
        } else {
          am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
        }
      } else {
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
      }
    }
  }

  private fun pendingIntent(requestCode: Int): PendingIntent =
    PendingIntent.getBroadcast(
      context,
      requestCode,
      Intent(context, SyncFlushReceiver::class.java).setAction(ACTION_FLUSH),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

  companion object {
    const val ACTION_FLUSH: String = "com.garvonia.monitor.action.SYNC_FLUSH"
  }
}
