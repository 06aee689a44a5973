/*
 * Defines a notification_events row: id 0 lets the database assign the key, rawKey is indexed for
 * lookups, and the match fields start false and empty until set.
 */
package com.garvonia.monitor.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "notification_events",
    indices = [Index("rawKey")],
)
data class NotificationEvent(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val packageName: String,
    val appLabel: String,
    val title: String,
    val body: String,
    val ticker: String,
    val postedAt: Long,
    val channelHint: String,
    val amountHint: String?,
    val rawKey: String,
    val matched: Boolean = false,
    val matchStatus: String = "",
    val matchReason: String = "",
)
