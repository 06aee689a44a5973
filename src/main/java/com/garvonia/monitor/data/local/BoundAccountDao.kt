/*
 * Room access to the bound_accounts table: reads as a live Flow or one-shot lists, whole-row
 * upserts, and narrow updates for heartbeat results and channel lists.
 */
package com.garvonia.monitor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BoundAccountDao {
    /**
     * Re-emits the newest-bound-first list whenever the table changes.
     */
    @Query("SELECT * FROM bound_accounts ORDER BY boundAt DESC")
    fun observeAll(): Flow<List<BoundAccount>>

    @Query("SELECT * FROM bound_accounts ORDER BY boundAt DESC")
    suspend fun listAll(): List<BoundAccount>

    /**
     * Returns null when no row has that callbackId.
     */
    @Query("SELECT * FROM bound_accounts WHERE callbackId = :callbackId")
    suspend fun get(callbackId: String): BoundAccount?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(account: BoundAccount)

    @Query("DELETE FROM bound_accounts WHERE callbackId = :callbackId")
    suspend fun delete(callbackId: String)

    /**
     * Changes only the heartbeat columns, so the other fields stay; an unknown callbackId updates
     * nothing.
     */
    @Query("UPDATE bound_accounts SET lastHeartbeatAt = :at, lastHeartbeatOk = :ok, lastError = :error WHERE callbackId = :callbackId")
    suspend fun updateHeartbeat(callbackId: String, at: Long, ok: Boolean, error: String?)

    @Query("UPDATE bound_accounts SET channelsCsv = :csv WHERE callbackId = :callbackId")
    suspend fun updateChannels(callbackId: String, csv: String)
}
