/*
 * Keeps one WebSocket session per account callback id and uses it to send signed ping messages and
 * wait for the reply. ensureAndPing works out the account's socket URL, then either reuses a
 * session that is still open or opens a new one, waiting up to 8 seconds. Each Session links an
 * OkHttp listener to two deferreds: one is completed when the socket opens or fails, and the other
 * holds the current ping's reply. The next incoming message, a failure or a close completes that
 * reply slot. stop, stopAll and retainOnly remove sessions from the shared map and close them.
 */
package com.garvonia.monitor.network

import com.garvonia.monitor.bind.AppSigner
import com.garvonia.monitor.bind.DeviceIdentity
import com.garvonia.monitor.data.local.BoundAccount
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/** WebSocket 心跳。 */
@Singleton
class HeartbeatWsClient @Inject constructor(
    private val identity: DeviceIdentity,
) {
    /**
     * Outcome of one heartbeat attempt: message is "ok", the server's error text, or a local
     * reason such as "pong_timeout"; config is set only when ok is true.
     */
    data class Result(
        val ok: Boolean,
        val message: String,
        val config: JSONObject? = null,
    )

    /**
     * A read timeout of 0 disables it, so a socket idle between heartbeats is not dropped; the
     * 10-second ping interval has OkHttp send protocol pings to keep the link alive.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(12, TimeUnit.SECONDS)
        .pingInterval(10, TimeUnit.SECONDS)
        .build()

    /**
     * Keyed by callback id; a concurrent map so entries can be added and removed from different
     * threads without extra locking.
     */
    private val sessions = ConcurrentHashMap<String, Session>()

    fun stopAll() {
        /**
         * Copies the keys first so stop can remove entries while the loop runs.
         */
        sessions.keys.toList().forEach { stop(it) }
    }

    fun stop(callbackId: String) {
        sessions.remove(callbackId)?.close()
    }

    /** 仅保留给定账号的 WS 会话，其余全部关闭。 */
    fun retainOnly(callbackIds: Set<String>) {
        // With sessions A, B and C and the set {A}, B and C are closed and removed; an empty set
        // closes every session.
        sessions.keys.filter { it !in callbackIds }.forEach { stop(it) }
    }

    suspend fun ensureAndPing(
        account: BoundAccount,
        configVer: String = "",
    ): Result {
        // Blank when none of the account's explicit, heartbeat or base URLs gives a ws or wss
        // address.
        val wsUrl = account.resolvedHeartbeatWsUrl()
        if (wsUrl.isBlank()) {
            return Result(false, "no_ws_url")
        }
        // Reuses only a session that has opened and not since closed; any other entry is dropped
        // and closed before reconnecting.
        sessions[account.callbackId]?.takeIf { it.isOpen() }?.let {
            return it.sendHeartbeat(account, configVer, identity.id)
        }
        sessions.remove(account.callbackId)?.close()

        val session = Session(account.callbackId)
        val request = Request.Builder().url(wsUrl).build()
        // newWebSocket connects in the background; the session is put in the map before the wait,
        // so stop can close it while it is still opening.
        val ws = client.newWebSocket(request, session.listener)
        session.attach(ws)
        sessions[account.callbackId] = session
        // awaitOpen gives false on failure or close, and the timeout gives null; both count as not
        // opened.
        val opened = withTimeoutOrNull(8_000) { session.awaitOpen() } == true
        if (!opened) {
            session.close()
            sessions.remove(account.callbackId)
            return Result(false, "ws_open_timeout")
        }
        return session.sendHeartbeat(account, configVer, identity.id)
    }

    private class Session(val callbackId: String) {
        private var socket: WebSocket? = null
        private val open = AtomicBoolean(false)
        private val closed = AtomicBoolean(false)
        private val openWait = CompletableDeferred<Boolean>()
        /**
         * Volatile because sendHeartbeat sets it on the caller's thread, while the listener clears
         * it on OkHttp's thread.
         */
        @Volatile private var pending: CompletableDeferred<Result>? = null

        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open.set(true)
                openWait.complete(true)
            }

            // Any text message is treated as the reply; text that is not JSON gives ok false, with
            // its first 120 characters as the message.
            override fun onMessage(webSocket: WebSocket, text: String) {
                val json = runCatching { JSONObject(text) }.getOrNull()
                val ok = json?.optBoolean("ok", false) ?: false
                val error = json?.optString("error").orEmpty()
                pending?.complete(
                    Result(
                        ok = ok,
                        message = if (ok) "ok" else error.ifBlank { text.take(120) },
                        config = if (ok) json?.optJSONObject("config") else null,
                    ),
                )
                pending = null
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open.set(false)
                // Wakes awaitOpen with false when the connection fails before it opens.
                if (!openWait.isCompleted) openWait.complete(false)
                pending?.complete(Result(false, t.message ?: "ws_failure"))
                pending = null
                closed.set(true)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open.set(false)
                closed.set(true)
                pending?.complete(Result(false, "ws_closed"))
                pending = null
            }
        }

        fun attach(ws: WebSocket) {
            socket = ws
        }

        /**
         * Both flags are checked because close sets closed without any listener callback running.
         */
        fun isOpen(): Boolean = open.get() && !closed.get()

        suspend fun awaitOpen(): Boolean = openWait.await()

        suspend fun sendHeartbeat(
            account: BoundAccount,
            configVer: String,
            deviceId: String,
        ): Result {
            val ws = socket ?: return Result(false, "no_socket")
            if (!isOpen()) return Result(false, "not_open")
            // Unix seconds; at now = 1000 the nonce is "ws_1000_" followed by the first 8
            // characters of a random UUID.
            val now = System.currentTimeMillis() / 1000L
            val nonce = "ws_${now}_${UUID.randomUUID().toString().take(8)}"
            val sign = AppSigner.heartbeatSign(
                account.callbackId,
                now,
                nonce,
                account.secret,
            )
            val payload = JSONObject()
                .put("type", "ping")
                .put("callback_id", account.callbackId)
                .put("t", now)
                .put("nonce", nonce)
                .put("sign", sign)
                .put("conn_type", "ws")
                .put("config_ver", configVer)
                .put("device_id", deviceId)
                .toString()

            // 下一条收到的消息即视为本次 ping 的应答
            val waiter = CompletableDeferred<Result>()
            pending = waiter
            // OkHttp's send returns false when it cannot queue the message, for example once the
            // socket is closing.
            if (!ws.send(payload)) {
                pending = null
                return Result(false, "send_failed")
            }
            return withTimeoutOrNull(8_000) { waiter.await() }
                ?: Result(false, "pong_timeout")
        }

        fun close() {
            closed.set(true)
            open.set(false)
            // 1000 is the normal-closure code; clearing socket makes any later sendHeartbeat
            // return "no_socket".
            runCatching { socket?.close(1000, "bye") }
            socket = null
            if (!openWait.isCompleted) openWait.complete(false)
            // Releases a sendHeartbeat caller that is still waiting, rather than leaving it to its
            // 8-second timeout.
            pending?.complete(Result(false, "closed"))
            pending = null
        }
    }
}

fun BoundAccount.resolvedHeartbeatWsUrl(): String {
    val explicitWs = heartbeatWsUrl.trim()
    if (explicitWs.startsWith("ws://") || explicitWs.startsWith("wss://")) {
        return explicitWs
    }

    val heartbeatBase = heartbeatUrl.toWsUrl()
    if (heartbeatBase.isNotEmpty()) {
        return if (heartbeatBase.endsWith("/app/heartbeat")) {
            "$heartbeatBase/ws"
        } else {
            "$heartbeatBase/app/heartbeat/ws"
        }
    }

    val baseWsUrl = baseUrl.toWsUrl()
    return if (baseWsUrl.isNotEmpty()) {
        "$baseWsUrl/app/heartbeat/ws"
    } else {
        ""
    }
}

/**
 * Trailing slashes are trimmed; any scheme other than http or https gives "".
 */
private fun String.toWsUrl(): String {
    val normalized = trim().trimEnd('/')
    return when {
        normalized.startsWith("https://") -> "wss://${normalized.removePrefix("https://")}"
        normalized.startsWith("http://") -> "ws://${normalized.removePrefix("http://")}"
        else -> ""
    }
}
