/*
 * Supplies a per-install id and a display name for device registration. The id is read from a
 * private preferences file on first access, and a hyphen-free random UUID is stored when none
 * exists; the lazy value is then reused for the rest of the process. The name is rebuilt from
 * Build fields on every read.
 */
package com.garvonia.monitor.bind

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 稳定的设备身份：一个 install_id（首次随机生成、持久化）。
 */
@Singleton
class DeviceIdentity @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences("garvonia_device", Context.MODE_PRIVATE)

    /** 持久化的 install_id（hex，无 `-`），首次访问生成 */
    val id: String by lazy {
        // A blank stored value counts as missing, so it gets replaced by a new id.
        prefs.getString(KEY_ID, null)?.takeIf { it.isNotBlank() } ?: run {
            val fresh = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString(KEY_ID, fresh).apply()
            fresh
        }
    }

    /** 注册展示用设备名：厂商 + 型号（型号已含厂商前缀时只用型号） */
    val name: String
        get() {
            val manufacturer = Build.MANUFACTURER.orEmpty().trim()
            val model = Build.MODEL.orEmpty().trim()
            // An empty manufacturer matches any model, so only the model is used. Otherwise
            // "Google" and "Pixel 7" give "Google Pixel 7", while "Samsung" and "samsung SM-G991"
            // keep just the model.
            val combined = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
            // 去首尾空白，截 40 字符，绝不为空
            return combined.trim().ifBlank { "Android" }.take(40)
        }

    private companion object {
        const val KEY_ID = "install_id"
    }
}
