/*
 * Stores the keep-alive switch in private SharedPreferences and starts or stops KeepAliveService
 * to match it; ensureStartedIfEnabled lets other code restart the service whenever the switch is
 * on.
 */
package com.garvonia.monitor.keepalive

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 后台保活开关（「保持后台运行」）：开启时运行常驻通知的前台服务 [KeepAliveService]，重启后保持。
 */
@Singleton
class KeepAliveController @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Defaults to true, so with nothing saved yet the service counts as enabled.
     */
    val enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)

    fun setEnabled(enabled: Boolean) {
        // apply updates the in-memory value at once and writes it to disk in the background, so
        // enabled already returns the new value.
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        if (enabled) start() else context.stopService(serviceIntent())
    }

    fun ensureStartedIfEnabled() {
        if (enabled) start()
    }

    private fun start() {
        // The system may refuse a foreground start from the background; the next call retries.
        runCatching { ContextCompat.startForegroundService(context, serviceIntent()) }
    }

    private fun serviceIntent() = Intent(context, KeepAliveService::class.java)

    private companion object {
        const val PREFS = "garvonia_keepalive"
        const val KEY_ENABLED = "enabled"
    }
}
