/*
 * Foreground service that keeps the process running. onCreate creates a low-importance channel and
 * posts an ongoing notification whose tap opens MainActivity. It then promotes the service to the
 * data-sync foreground type and starts PushSyncEngine. START_STICKY asks the system to recreate
 * the service after it is killed, and each recreation runs onCreate again.
 */
package com.garvonia.monitor.keepalive

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.garvonia.monitor.R
import com.garvonia.monitor.sync.PushSyncEngine
import com.garvonia.monitor.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** 前台保活服务：通知栏常驻，保持推送与心跳运行。 */
@AndroidEntryPoint(Service::class)
class KeepAliveService : Hilt_KeepAliveService() {

    @Inject lateinit var pushSync: PushSyncEngine

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not reset settings the user changed on
        // it.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "后台保活", NotificationManager.IMPORTANCE_LOW),
        )
        val open = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle("GarvoNia 正在运行")
            .setContentText("正在监听收款通知并与服务器保持同步")
            .setContentIntent(open)
            .setOngoing(true)
            .build()
        // A service started through startForegroundService must call startForeground promptly, so
        // this call comes before any other work.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        pushSync.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    private companion object {
        const val CHANNEL_ID = "keepalive"
        const val NOTIFICATION_ID = 1001
    }
}
