/*
 * Room row for one bound account, keyed by callbackId; its helpers read channel membership and
 * online state straight from the stored columns.
 */
package com.garvonia.monitor.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bound_accounts")
data class BoundAccount(
    @PrimaryKey val callbackId: String,
    val name: String,
    val baseUrl: String,
    val pushUrl: String,
    val heartbeatUrl: String,
    val heartbeatWsUrl: String = "",
    val secret: String,
    /**
     * Comma-separated channels this account accepts.
     */
    val channelsCsv: String,
    val boundAt: Long,
    val lastHeartbeatAt: Long? = null,
    val lastHeartbeatOk: Boolean = false,
    val lastError: String? = null,
    val protocol: String = "unified",
    val legacyPid: String = ""
) {
    /**
     * Trims, lowercases and drops blank entries, so " SMS, ,Push" gives [sms, push].
     */
    fun channels(): List<String> = channelsCsv.split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
    fun supportsChannel(channel: String): Boolean =
        channels().contains(channel.trim().lowercase())

    /**
     * Needs a recorded, successful heartbeat no older than windowMs; by default one 36 s old
     * counts as offline.
     */
    fun isOnline(now: Long = System.currentTimeMillis(), windowMs: Long = 35_000L): Boolean =
        lastHeartbeatAt != null && lastHeartbeatOk && (now - lastHeartbeatAt) <= windowMs
}
