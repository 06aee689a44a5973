/*
 * Delivers matched notification amounts to bound accounts through a stored outbox and keeps each
 * account's heartbeat and runtime config current. Each event becomes one outbox row per account
 * bound to its channel. The periodic loop, on-demand kicks and scheduled flush alarms all lead to
 * the same tick. Under a shared mutex and wake lock, the tick flushes pending rows, heartbeats
 * every account, then refreshes match rules. Heartbeats try the websocket client first and fall
 * back to the adapter's HTTP heartbeat, and any config they return updates the account's channels
 * and stored runtime config.
 */
package com.garvonia.monitor.sync

import com.garvonia.monitor.bind.BoundAccountRepository
import com.garvonia.monitor.config.RuntimeConfigStore
import com.garvonia.monitor.data.local.NotificationEvent
import com.garvonia.monitor.data.local.PushOutbox
import com.garvonia.monitor.data.local.PushOutboxDao
import com.garvonia.monitor.match.MatchRulesSync
import com.garvonia.monitor.network.HeartbeatWsClient
import com.garvonia.monitor.network.adapters.BackendAdapterRouter
import com.garvonia.monitor.util.ChannelIds

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

@Singleton
class PushSyncEngine @Inject constructor(
    private val accounts: BoundAccountRepository,
    private val outboxDao: PushOutboxDao,
    private val adapters: BackendAdapterRouter,
    private val heartbeatWs: HeartbeatWsClient,
    private val wakeLock: SyncWakeLock,
    private val alarms: SyncAlarmScheduler,
    private val matchRulesSync: MatchRulesSync,
    private val runtimeConfig: RuntimeConfigStore
) {

    /**
     * Checked by start, so a second call while the loop is active does not launch another loop.
     */
    private var loopJob: Job? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later kicks and retries
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes ticks, so a kick arriving mid-tick waits and then reads the outbox after the
     * earlier tick has updated its rows.
     */
    private val mutex = Mutex()

    fun start() {
        if (loopJob?.isActive == true) return
        loopJob = scope.launch {
            // Errors from tick are swallowed so the loop survives. The delay starts after each
            // tick ends, so ticks are 10 s apart plus the tick's own duration.
            while (isActive) {
                runCatching { tick() }
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    fun stop() {
        // Only the loop is cancelled; the scope stays alive, so later kicks and retries still run.
        loopJob?.cancel()
        loopJob = null
        heartbeatWs.stopAll()
    }

    fun kick() {
        scope.launch { runCatching { tick() } }
    }

    fun refreshMatchRules() {
        scope.launch { runCatching { matchRulesSync.refreshIfNeeded(true) } }
    }

    /** A forced rule refresh, waited for, with its result. */
    suspend fun refreshMatchRulesNow(): MatchRulesSync.RefreshResult = matchRulesSync.refreshIfNeeded(true)

    fun retryFailed(id: Long? = null) {
        scope.launch {
            val now = System.currentTimeMillis()
            val n = if (id != null) outboxDao.resetForRetry(id, now) else outboxDao.resetAllFailed(now)
            // Only when at least one row was reset does it run an immediate tick, with a flush
            // alarm 3 s later as a second attempt.
            if (n > 0) {
                kick()
                alarms.scheduleFlush(3000L)
            }
        }
    }

    suspend fun enqueueFromEvent(event: NotificationEvent) {
        // Events are dropped silently if unmatched, if the channel does not normalize, if the
        // trimmed amount is blank, or if no account is bound.
        if (!event.matched) return
        val price = event.amountHint?.trim().orEmpty()
        val channel = ChannelIds.normalize(event.channelHint) ?: return
        if (price.isEmpty()) return
        val targets = accounts.forChannel(channel)
        if (targets.isEmpty()) return
        val now = System.currentTimeMillis()
        targets.forEach { account ->
            outboxDao.insertIgnore(
                PushOutbox(
                    rawKey = event.rawKey,
                    callbackId = account.callbackId,
                    channel = channel,
                    price = price,
                    createdAt = now,
                    updatedAt = now
                )
            )
        }
        // Besides the immediate tick, flushes are scheduled at 1.5 s and 8 s for rows the first
        // tick does not deliver.
        kick()
        alarms.scheduleFlush(1500L)
        alarms.scheduleFlush(8000L)
    }

    /**
     * The wake lock is held for up to 90 000 ms. The returned Result is that of the rule refresh,
     * and every caller here discards it.
     */
    private suspend fun tick(): Result<*> = wakeLock.withWakeSuspend(90_000L) {
        mutex.withLock {
            flushOutbox()
            heartbeatAll()
            runCatching { matchRulesSync.refreshIfNeeded() }
        }
    }

    private suspend fun flushOutbox() {
        val rows = outboxDao.pending()
        for (row in rows) {
            val account = accounts.list().firstOrNull { it.callbackId == row.callbackId }
            val now = System.currentTimeMillis()
            // A row whose callbackId no longer matches a bound account fails at once without a
            // push attempt.
            if (account == null) {
                outboxDao.updateResult(row.id, PushOutbox.STATUS_FAILED, row.attempts + 1, "account_missing", now)
                continue
            }
            val result = adapters.forAccount(account).push(account, row.channel, row.price, row.rawKey)
            val attempts = row.attempts + 1
            if (result.ok) {
                outboxDao.updateResult(row.id, PushOutbox.STATUS_DONE, attempts, null, now)
            } else {
                // For example, a row at 7 attempts that fails reaches 8 and becomes FAILED. One at
                // 2 reaches 3, stays PENDING, and schedules a flush 5 s later, once per failing
                // row.
                val status = if (attempts >= MAX_ATTEMPTS) PushOutbox.STATUS_FAILED else PushOutbox.STATUS_PENDING
                outboxDao.updateResult(row.id, status, attempts, result.message, now)
                if (status == PushOutbox.STATUS_PENDING) {
                    alarms.scheduleFlush(5000L)
                }
            }
        }
    }

    private suspend fun heartbeatAll() {
        val accounts = accounts.list()
        // Sockets for accounts no longer bound are dropped before pinging.
        heartbeatWs.retainOnly(accounts.map { it.callbackId }.toSet())
        for (account in accounts) {
            val version = runtimeConfig.version(account.callbackId)
            val wsResult = heartbeatWs.ensureAndPing(account, version)
            if (wsResult.ok) {
                wsResult.config?.let { applyConfig(account.callbackId, it) }
                this.accounts.markHeartbeat(account.callbackId, ok = true, error = null)
                continue
            }

            val httpResult = adapters.forAccount(account).heartbeat(account, version)
            if (httpResult.ok) {
                httpResult.config?.let { applyConfig(account.callbackId, it) }
            }
            // Success records a null error. When both fail, the message joins both, e.g.
            // "ws:timeout; http:500".
            this.accounts.markHeartbeat(
                account.callbackId,
                ok = httpResult.ok,
                error = httpResult.takeIf { !it.ok }?.let { "ws:${wsResult.message}; http:${it.message}" }
            )
            if (!httpResult.ok) {
                heartbeatWs.stop(account.callbackId)
            }
        }
    }

    private suspend fun applyConfig(callbackId: String, config: JSONObject) {
        // If config has no channels array, the account's channels stay as they are, but the full
        // config is still saved.
        config.optJSONArray("channels")?.let { arr ->
            val channels = (0 until arr.length()).map { arr.optString(it) }
            accounts.syncChannels(callbackId, channels)
        }
        runtimeConfig.save(callbackId, config)
    }

    companion object {
        /** Outbox push attempts before marking failed (manual retry allowed). */
        const val MAX_ATTEMPTS = 8

        const val HEARTBEAT_INTERVAL_MS = 10_000L
    }
}
