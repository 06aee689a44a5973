/*
 * Fetches app match rules from the server of the first bound account and writes them into
 * MatchRulesStore. refreshIfNeeded is the only entry point. It skips the network within
 * MIN_INTERVAL_MS of the last parsed fetch. Otherwise, under a mutex, it builds the endpoint from
 * resolveApiBase, GETs it, parses the body with AppMatchRules.fromJson, and then either saves
 * rules plus raw body (Ok) or resets the store to built-in rules (Stale). Every failure becomes
 * Fail carrying a reason string rather than an exception.
 */
package com.garvonia.monitor.match

import com.garvonia.monitor.bind.BoundAccountRepository
import java.net.URI
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 从服务端拉取匹配规则并写入本地缓存。
 */
@Singleton
class MatchRulesSync @Inject constructor(
    private val accounts: BoundAccountRepository,
    private val store: MatchRulesStore,
) {
    sealed class RefreshResult {
        /** 写入成功，或本地已是服务端规则 */
        data class Ok(val version: Int, val host: String, val updatedAt: String) : RefreshResult()
        data class Fail(val reason: String) : RefreshResult()
        /** 拉取成功，但规则需要重置；已清回内置规则 */
        data class Stale(val version: Int, val host: String) : RefreshResult()
    }

    /**
     * One client per singleton, reused for every refresh, with a 10 s connect and 15 s read
     * timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val mutex = Mutex()

    /**
     * Volatile because it is read outside the mutex at the fast-path check; it is written only
     * inside the lock.
     */
    @Volatile
    private var lastFetchAt: Long = 0L

    suspend fun refreshIfNeeded(force: Boolean = false): RefreshResult {
        val now = System.currentTimeMillis()
        // Throttle: last fetch at 100000 ms and now 130000 ms gives 30000 < 60000, so no request
        // is made. The result is Ok with an empty host if the current rules came from the cloud,
        // else Fail with an empty reason.
        if (!force && now - lastFetchAt < MIN_INTERVAL_MS) {
            val cur = store.current()
            return if (store.snapshot.value.fromCloud) {
                RefreshResult.Ok(cur.version, "", cur.updatedAt)
            } else {
                RefreshResult.Fail("")
            }
        }
        return mutex.withLock {
            // Rechecked under the lock so callers that queued behind a fetch reuse its outcome
            // instead of sending a second request.
            if (!force && System.currentTimeMillis() - lastFetchAt < MIN_INTERVAL_MS) {
                val cur = store.current()
                return@withLock if (store.snapshot.value.fromCloud) {
                    RefreshResult.Ok(cur.version, "", cur.updatedAt)
                } else {
                    RefreshResult.Fail("")
                }
            }
            // Only the first bound account is consulted; with none, Fail carries an empty reason.
            val account = accounts.list().firstOrNull()
                ?: return@withLock RefreshResult.Fail("")
            val base = resolveApiBase(account.baseUrl, account.heartbeatUrl, account.pushUrl)
            if (base.isEmpty()) return@withLock RefreshResult.Fail("绑定配置缺少有效服务器地址")
            val url = "$base/api/v1/public/app-match-rules"
            val host = hostOf(base)
            val body = try {
                val req = Request.Builder().url(url).get().header("Accept", "application/json").build()
                // use closes the response on every path, including the non-success early return.
                client.newCall(req).execute().use { resp ->
                    val text = resp.body?.string().orEmpty()
                    if (!resp.isSuccessful) return@withLock RefreshResult.Fail("${resp.code}$host")
                    text.trim()
                }
            } catch (e: Throwable) {
                // Catching Throwable also covers a malformed URL from Request.Builder; the reason
                // falls back to the exception class name when there is no message.
                return@withLock RefreshResult.Fail("无法连接服务器（$host${e.message ?: e.javaClass.simpleName}")
            }
            if (body.isEmpty()) return@withLock RefreshResult.Fail(host)
            val parsed = runCatching { AppMatchRules.fromJson(body) }.getOrNull()
                ?: return@withLock RefreshResult.Fail("规则 JSON 无法解析（${host}")
            // Set only after parsing succeeds, so failed attempts do not start the one-minute
            // window and may retry at once.
            lastFetchAt = System.currentTimeMillis()
            // When a reset is needed the parsed rules are never saved.
            if (AppMatchRules.needsV4Reset(body, parsed)) {
                store.clearToBuiltin()
                return@withLock RefreshResult.Stale(parsed.version, host)
            }
            store.save(parsed, body)
            RefreshResult.Ok(parsed.version, host, parsed.updatedAt)
        }
    }

    companion object {
        /** 最短 1 分钟拉取一次 */
        const val MIN_INTERVAL_MS = 60_000L

        /**
         * Returns base unchanged when URI parsing fails or yields a null or blank host.
         */
        fun hostOf(base: String): String =
            runCatching { URI(base).host }.getOrNull()?.takeIf { it.isNotBlank() } ?: base

        /** 显式 baseUrl 优先，否则从心跳 / push URL 剥离路径 */
        fun resolveApiBase(baseUrl: String, heartbeatUrl: String, pushUrl: String = ""): String {
            // An explicit baseUrl wins only if it has an http or https scheme; trailing slashes
            // are dropped.
            if (baseUrl.trim().trimEnd('/').let { it.startsWith("http://") || it.startsWith("https://") }) {
                return baseUrl.trim().trimEnd('/')
            }
            // Heartbeat URL is tried before push URL.
            for (src in listOf(heartbeatUrl, pushUrl)) {
                var p = src.trim().trimEnd('/')
                if (!p.startsWith("http://") && !p.startsWith("https://")) continue
                p = when {
                    p.endsWith("/app/heartbeat") -> p.removeSuffix("/app/heartbeat")
                    // Cannot be shadowed by the previous branch, since a path ending in /ws does
                    // not end in /app/heartbeat.
                    p.endsWith("/app/heartbeat/ws") -> p.removeSuffix("/app/heartbeat/ws")
                    p.contains("/app/push/") -> p.substringBefore("/app/push/")
                    else -> p
                }.trimEnd('/')
                // A source without a scheme left is skipped; if none qualifies, the caller sees an
                // empty string and fails.
                if (p.startsWith("http://") || p.startsWith("https://")) return p
            }
            return ""
        }
    }
}
