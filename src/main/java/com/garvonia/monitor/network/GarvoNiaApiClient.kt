package com.garvonia.monitor.network

import com.garvonia.monitor.bind.AppBindConfig
import com.garvonia.monitor.bind.AppSigner
import com.garvonia.monitor.bind.DeviceIdentity
import com.garvonia.monitor.data.local.BoundAccount
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GarvoNiaApiClient @Inject constructor(
    private val identity: DeviceIdentity
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(12, TimeUnit.SECONDS)
        .build()

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    data class ApiResult(
        val ok: Boolean,
        val code: Int,
        val message: String,
        val config: JSONObject? = null
    )

    fun push(account: BoundAccount, channel: String, price: String, idemKey: String): ApiResult {
        val ts = System.currentTimeMillis() / 1000
        val nonce = "push_${ts}_${UUID.randomUUID().toString().take(8)}"
        val sign = AppSigner.pushSign(account.callbackId, ts, channel, price, nonce, account.secret)
        val body = JSONObject()
            .put("", ts)
            .put("channel", channel)
            .put("price", price)
            .put("nonce", nonce)
            .put("sign", sign)
            .put("idem_key", idemKey.take(96))
            .put("device_id", identity.id)
            .toString()
        return postJson(account.pushUrl, body) { code, text ->
            val root = runCatching { JSONObject(text) }.getOrNull()
            val bizCode = root?.optInt("code", -1) ?: -1
            if (code in 200..299 && bizCode == 0) {
                ApiResult(true, code, "")
            } else {
                val serverErr = root?.optString("error").orEmpty()
                ApiResult(false, code, describePushError(code, serverErr))
            }
        }
    }

    private fun describePushError(httpCode: Int, serverErr: String): String {
        return when {
            serverErr == "bound_elsewhere" -> "该设备已被其他手机绑定，本机已停止上报，请解除本机绑定"
            serverErr == "" || httpCode == 401 ->
                ""
            serverErr == "unknown_callback" || httpCode == 404 ->
                "设备不存在或已停用，请检查控制台"
            serverErr.startsWith("channel not enabled") ->
                "控制台未为该设备开启此收款渠道"
            serverErr.startsWith("timestamp") ->
                "设备时间与服务器相差过大，请校准系统时间"
            httpCode in 500..599 ->
                "$httpCode），将自动重试"
            httpCode < 0 ->
                "网络异常，将自动重试"
            serverErr.isNotBlank() ->
                "上报被拒绝：$serverErr"
            else ->
                "$httpCode"
        }
    }

    fun heartbeat(account: BoundAccount, configVer: String = ""): ApiResult {
        val ts = System.currentTimeMillis() / 1000
        val nonce = "$ts" + "_" + UUID.randomUUID().toString().take(8)
        val sign = AppSigner.heartbeatSign(account.callbackId, ts, nonce, account.secret)
        val body = JSONObject()
            .put("callback_id", account.callbackId)
            .put("", ts)
            .put("nonce", nonce)
            .put("sign", sign)
            .put("conn_type", "http")
            .put("config_ver", configVer)
            .put("device_id", identity.id)
            .toString()
        return postJson(account.heartbeatUrl, body) { code, text ->
            val root = runCatching { JSONObject(text) }.getOrNull()
            if (code in 200..299 && root?.optBoolean("", false) == true) {
                ApiResult(true, code, "", root.optJSONObject("config"))
            } else {
                val err = root?.optString("error").orEmpty().ifBlank { text.take(200) }
                ApiResult(false, code, err)
            }
        }
    }

    fun bindDevice(config: AppBindConfig): BindResult {
        val url = bindUrl(config.heartbeatUrl, config.baseUrl, "bind")
        return callBind(url, config.callbackId, config.secret)
    }

    fun unbindDevice(account: BoundAccount): BindResult {
        val url = bindUrl(account.heartbeatUrl, account.baseUrl, "unbind")
        return callBind(url, account.callbackId, account.secret)
    }

    private fun bindUrl(heartbeatUrl: String, baseUrl: String, action: String): String {
        val trimmed = heartbeatUrl.trim().trimEnd(*charArrayOf())
        if (trimmed.endsWith("/app/heartbeat")) {
            return trimmed.removeSuffix("/app/heartbeat") + "/app/$action"
        }
        return baseUrl.trim().trimEnd(*charArrayOf()) + "/app/$action"
    }

    private fun callBind(url: String, callbackId: String, secret: String): BindResult {
        val ts = System.currentTimeMillis() / 1000
        val nonce = "$ts" + "_" + UUID.randomUUID().toString().take(8)
        val deviceId = identity.id
        val sign = AppSigner.bindSign(callbackId, ts, nonce, deviceId, secret)
        val body = JSONObject()
            .put("callback_id", callbackId)
            .put("", ts)
            .put("nonce", nonce)
            .put("sign", sign)
            .put("device_id", deviceId)
            .put("device_name", identity.name)
            .toString()
        // On failure the error code and the occupying device name are packed as "error|name".
        val api = postJson(url, body) { code, text ->
            val root = runCatching { JSONObject(text) }.getOrNull()
            if (code in 200..299 && root?.optBoolean("", false) == true) {
                ApiResult(true, code, "")
            } else {
                val err = root?.optString("error").orEmpty().ifBlank { "http_$code" }
                val occupied = root?.optString("bound_device_name").orEmpty()
                ApiResult(false, code, "$err|$occupied")
            }
        }
        if (api.ok) return BindResult(true)
        if (api.code < 0) return BindResult(false, error = "network")
        val parts = api.message.split("|", limit = 2)
        return BindResult(
            false,
            error = parts[0],
            occupiedBy = if (parts.size > 1) parts[1] else ""
        )
    }

    data class BindResult(
        val ok: Boolean,
        val error: String = "",
        val occupiedBy: String = ""
    )

    private fun postJson(url: String, body: String, map: (Int, String) -> ApiResult): ApiResult {
        return try {
            val req = Request.Builder()
                .url(url)
                .post(body.toRequestBody(jsonMedia))
                .header("Accept", "application/json")
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                map(resp.code, text)
            }
        } catch (e: Exception) {
            ApiResult(false, -1, e.message ?: e.javaClass.simpleName)
        }
    }
}
