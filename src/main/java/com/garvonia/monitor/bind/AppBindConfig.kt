/*
 * Turns the console's pasted or scanned JSON into a validated binding config. parse rejects blank
 * or non-object text, and parseJson checks the version, the required id and secret, the URLs and
 * the channel list. When no WebSocket heartbeat URL is supplied, deriveWsUrl builds one. Every
 * failure is thrown as an exception, so callers get either a complete config or none.
 */
package com.garvonia.monitor.bind

import com.garvonia.monitor.util.ChannelIds
import org.json.JSONArray
import org.json.JSONObject

/** 解析控制台 APP 扫码 JSON（v=1） */
data class AppBindConfig(
    val v: Int,
    val name: String,
    val baseUrl: String,
    val pushUrl: String,
    val heartbeatUrl: String,
    val heartbeatWsUrl: String,
    val callbackId: String,
    val secret: String,
    val channels: List<String>,
) {
    companion object {
        fun parse(raw: String): AppBindConfig {
            // Surrounding whitespace is removed first, so pasted text with blank lines around it
            // still passes the brace check.
            val text = raw.trim()
            if (text.isEmpty()) throw IllegalArgumentException("empty_config")
            if (!text.startsWith("{")) {
                throw IllegalArgumentException("请使用控制台「设备」二维码或复制的 JSON 配置，旧版扫码串已停用")
            }
            return parseJson(text)
        }

        private fun parseJson(trimmed: String): AppBindConfig {
            val obj = JSONObject(trimmed)
            // A missing version reads as 0 and is rejected like any value other than 1; getString
            // below throws JSONException when a required key is absent.
            val v = obj.optInt("v", 0)
            if (v != 1) throw IllegalArgumentException("unsupported_config_v")
            val callbackId = obj.getString("callback_id").trim()
            val secret = obj.getString("secret").trim()
            val pushUrl = obj.getString("push_url").trim()
            val heartbeatUrl = obj.getString("heartbeat_url").trim()
            if (callbackId.isEmpty() || secret.isEmpty()) {
                throw IllegalArgumentException("missing_secret_or_id")
            }
            // The prefix test accepts both http and https URLs.
            if (!pushUrl.startsWith("http")) {
                throw IllegalArgumentException("bad_push_url")
            }
            if (!heartbeatUrl.startsWith("http")) {
                throw IllegalArgumentException("bad_heartbeat_url")
            }
            val channels = parseChannels(obj.optJSONArray("channels"))
            if (channels.isEmpty()) throw IllegalArgumentException("channels_required")
            // An absent or blank heartbeat_ws_url is derived from the heartbeat URL, falling back
            // to base_url; the result can still be empty.
            val heartbeatWsUrl = obj.optString("heartbeat_ws_url").trim().ifBlank {
                deriveWsUrl(
                    heartbeatUrl,
                    obj.optString("base_url").trim(),
                )
            }
            return AppBindConfig(
                v = v,
                name = obj.optString("name").trim(),
                baseUrl = obj.optString("base_url").trim(),
                pushUrl = pushUrl,
                heartbeatUrl = heartbeatUrl,
                heartbeatWsUrl = heartbeatWsUrl,
                callbackId = callbackId,
                secret = secret,
                channels = channels,
            )
        }

        fun deriveWsUrl(heartbeatUrl: String, baseUrl: String): String {
            fun toWs(s: String): String {
                val t = s.trim().trimEnd('/')
                return when {
                    t.startsWith("https://") -> "wss://" + t.removePrefix("https://")
                    t.startsWith("http://") -> "ws://" + t.removePrefix("http://")
                    else -> ""
                }
            }
            val hb = toWs(heartbeatUrl)
            if (hb.isNotEmpty()) {
                return if (hb.endsWith("/app/heartbeat")) "$hb/ws" else "$hb/app/heartbeat/ws"
            }
            val base = toWs(baseUrl)
            if (base.isNotEmpty()) return "$base/app/heartbeat/ws"
            return ""
        }

        private fun parseChannels(arr: JSONArray?): List<String> {
            if (arr == null) return emptyList()
            // A linked set drops duplicate normalized ids but keeps first-seen order; entries that
            // normalize maps to null are skipped.
            val out = linkedSetOf<String>()
            for (i in 0 until arr.length()) {
                ChannelIds.normalize(arr.optString(i))?.let { out.add(it) }
            }
            return out.toList()
        }
    }
}
