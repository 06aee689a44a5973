package com.garvonia.monitor.update

import android.content.Context
import android.os.Build

/** 已安装应用的版本名与版本号 */
data class AppVersion(val name: String, val code: Long) {
    companion object {
        /** 读取当前包的版本；读取失败时返回 ("0", 0) */
        @Suppress("DEPRECATION")
        fun current(context: Context): AppVersion = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            AppVersion(info.versionName ?: "0", code)
        } catch (e: Exception) {
            AppVersion("0", 0)
        }
    }
}
