package com.garvonia.monitor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PushOutboxDao {
    /**
     * A second row for the same (rawKey, callbackId) is skipped and gives -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(item: PushOutbox): Long

    @Query("SELECT * FROM push_outbox WHERE status = 'pending' ORDER BY id")
    suspend fun pending(): List<PushOutbox>

    @Query("UPDATE push_outbox SET status = :status, attempts = :attempts, lastError = :error, updatedAt = :now WHERE id = :id")
    suspend fun updateResult(id: Long, status: String, attempts: Int, error: String?, now: Long)

    /**
     * Puts one failed row back to pending with its attempts reset; returns 0 for a row that is not failed.
     */
    @Query("UPDATE push_outbox SET status = 'pending', attempts = 0, updatedAt = :now WHERE id = :id AND status = 'failed'")
    suspend fun resetForRetry(id: Long, now: Long): Int

    @Query("UPDATE push_outbox SET status = 'pending', attempts = 0, updatedAt = :now WHERE status = 'failed'")
    suspend fun resetAllFailed(now: Long): Int

    /**
     * Newest first.
     */
    @Query("SELECT * FROM push_outbox ORDER BY createdAt DESC, id DESC")
    fun observeRecent(): Flow<List<PushOutbox>>

    @Query("DELETE FROM push_outbox")
    suspend fun clearAll()
}
