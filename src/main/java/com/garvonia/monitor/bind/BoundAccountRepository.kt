/*
 * Keeps bound console accounts in the DAO. bind turns a parsed AppBindConfig into a BoundAccount
 * row. unbind also stops that account's heartbeat WebSocket and clears its runtime config. The
 * other methods read accounts, pick one account per channel, or update the stored channels and
 * heartbeat status.
 */
package com.garvonia.monitor.bind

import com.garvonia.monitor.config.RuntimeConfigStore
import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.data.local.BoundAccountDao
import com.garvonia.monitor.network.HeartbeatWsClient
import com.garvonia.monitor.util.ChannelIds
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class BoundAccountRepository @Inject constructor(
    private val dao: BoundAccountDao,
    private val heartbeatWs: HeartbeatWsClient,
    private val runtimeConfig: RuntimeConfigStore,
) {
    val accounts: Flow<List<BoundAccount>> = dao.observeAll()

    suspend fun list(): List<BoundAccount> = dao.listAll()

    suspend fun bind(config: AppBindConfig) {
        val now = System.currentTimeMillis()
        dao.upsert(
            BoundAccount(
                callbackId = config.callbackId,
                name = config.name.ifBlank { config.callbackId },
                baseUrl = config.baseUrl,
                pushUrl = config.pushUrl,
                heartbeatUrl = config.heartbeatUrl,
                heartbeatWsUrl = config.heartbeatWsUrl,
                secret = config.secret,
                channelsCsv = config.channels.sorted().joinToString(","),
                boundAt = now,
                protocol = "unified",
                legacyPid = "",
            ),
        )
    }

    suspend fun unbind(callbackId: String) {
        // The account's live heartbeat connection and runtime settings are torn down before its
        // row is deleted.
        heartbeatWs.stop(callbackId)
        runtimeConfig.clear(callbackId)
        dao.delete(callbackId)
    }

    /** 同通道仅返回第一个匹配的控制台账号 */
    suspend fun forChannel(channel: String): List<BoundAccount> {
        val ch = channel.trim().lowercase()
        val matched = dao.listAll().filter { it.supportsChannel(ch) }
        // With several matches only the first in listAll order is kept, so three accounts sharing
        // a channel yield a one-element list; no match yields an empty list.
        if (matched.size <= 1) return matched
        return listOf(matched.first())
    }

    suspend fun syncChannels(callbackId: String, channels: List<String>) {
        val joined = channels.mapNotNull { ChannelIds.normalize(it) }
            .distinct()
            .sorted()
            .joinToString(",")
        // If every entry fails normalization, the stored channels are left as they were rather
        // than cleared.
        if (joined.isEmpty()) return
        dao.updateChannels(callbackId, joined)
    }

    suspend fun markHeartbeat(callbackId: String, ok: Boolean, error: String?) {
        dao.updateHeartbeat(callbackId, System.currentTimeMillis(), ok, error)
    }
}
