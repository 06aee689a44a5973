/*
 * Declares Room access to notification_events: a Flow of all events with the newest postedAt
 * first, an insert that returns the new row id, a count of the rows with a given rawKey, and a
 * delete of every row.
 */
package com.garvonia.monitor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification_events ORDER BY postedAt DESC")
    fun observeAll(): Flow<List<NotificationEvent>>

    @Insert
    suspend fun insert(event: NotificationEvent): Long

    @Query("SELECT COUNT(*) FROM notification_events WHERE rawKey = :rawKey")
    suspend fun countByRawKey(rawKey: String): Int

    @Query("DELETE FROM notification_events")
    suspend fun clearAll()
}
