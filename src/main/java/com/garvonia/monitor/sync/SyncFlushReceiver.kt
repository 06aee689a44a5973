/*
 * Asks PushSyncEngine to kick a sync on the scheduler's flush alarm, on unlock, or on screen-on;
 * other actions and a null intent do nothing.
 */
package com.garvonia.monitor.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class SyncFlushReceiver : Hilt_SyncFlushReceiver() {

  @Inject lateinit var pushSync: PushSyncEngine

  override fun onReceive(context: Context, intent: Intent?) {
    // Hilt injects pushSync here.
    super.onReceive(context, intent)
    when (intent?.action) {
      SyncAlarmScheduler.ACTION_FLUSH,
      Intent.ACTION_USER_PRESENT,
      Intent.ACTION_SCREEN_ON,
      -> pushSync.kick()
    }
  }
}
