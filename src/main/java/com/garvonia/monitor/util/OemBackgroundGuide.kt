package com.garvonia.monitor.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

/** 各厂商的自启动管理页；未知厂商或打不开时进入应用详情。 */
object OemBackgroundGuide {
    private val AUTOSTART = mapOf(
        "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
    )

    fun open(context: Context) {
        val component = AUTOSTART[Build.MANUFACTURER.orEmpty().lowercase()]
        val opened = component != null && runCatching {
            context.startActivity(Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.isSuccess
        if (!opened) context.startActivity(BatteryOptimization.appDetailsIntent(context))
    }
}
