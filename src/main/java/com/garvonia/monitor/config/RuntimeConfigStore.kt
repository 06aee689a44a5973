/*
 * Caches a runtime config JSON and its version string per callback id in a private preferences
 * file, so both survive restarts. save writes both only when the config has a non-blank version.
 * version and webhooks read them back, returning an empty string or empty list when nothing is
 * stored, and clear removes both. parseWebhooks turns stored JSON into webhook entries and is
 * callable without an instance.
 */
package com.garvonia.monitor.config

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * 按回调账号缓存运行时配置。
 *
 * 持久化到 SharedPreferences，重启后继续生效。
 */
@Singleton
class RuntimeConfigStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    companion object {
        private const val PREFS = "garvonia_runtime_config"
        /**
         * Keys are prefixed per callback id, so several accounts share one file without
         * overwriting each other.
         */
        private fun verKey(cid: String) = "ver_$cid"
        private fun jsonKey(cid: String) = "json_$cid"

        /** 解析缓存的 JSON 为 webhook 列表：取 notify_channels 数组，按 webhook_url 过滤 */
        fun parseWebhooks(raw: String): List<NotifyWebhook> {
            // Malformed JSON gives an empty list instead of throwing.
            val root = runCatching { JSONObject(raw) }.getOrNull() ?: return emptyList()
            val arr = root.optJSONArray("notify_channels") ?: return emptyList()
            return buildList(arr.length()) {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    // Entries whose URL is blank after trimming are dropped; kept URLs are stored
                    // trimmed.
                    if (o.optString("webhook_url").trim().isEmpty()) continue
                    // Missing event flags default to on, except fee-low, which defaults to off.
                    add(
                        NotifyWebhook(
                            id = o.optString("id"),
                            scope = o.optString("scope"),
                            provider = o.optString("provider"),
                            name = o.optString("name"),
                            webhookUrl = o.optString("webhook_url").trim(),
                            secret = o.optString("secret"),
                            eventOrderPaid = o.optBoolean("event_order_paid", true),
                            eventFeeLow = o.optBoolean("event_fee_low", false),
                            eventAppPush = o.optBoolean("event_app_push", true),
                            eventDeviceOffline = o.optBoolean("event_device_offline", true),
                        )
                    )
                }
            }
        }
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun version(callbackId: String): String =
        prefs.getString(verKey(callbackId), "").orEmpty()

    /** 读取缓存的通知 webhook 列表 */
    fun webhooks(callbackId: String): List<NotifyWebhook> {
        val raw = prefs.getString(jsonKey(callbackId), null) ?: return emptyList()
        return parseWebhooks(raw)
    }

    /** 缓存一份新的运行时配置（仅当含非空 version 时才保存） */
    fun save(callbackId: String, config: JSONObject) {
        val v = config.optString("version").trim()
        // A config without a version writes nothing and leaves the earlier cache in place.
        if (v.isEmpty()) return
        // Version and JSON go in one edit, so they are replaced together.
        prefs.edit()
            .putString(verKey(callbackId), v)
            .putString(jsonKey(callbackId), config.toString())
            .apply()
    }

    /** 清掉该回调的缓存配置 */
    fun clear(callbackId: String) {
        prefs.edit()
            .remove(verKey(callbackId))
            .remove(jsonKey(callbackId))
            .apply()
    }
}
