/*
 * Room database for notification events, bound accounts and push outbox rows, with one DAO
 * accessor for each.
 */
package com.garvonia.monitor.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        NotificationEvent::class,
        BoundAccount::class,
        PushOutbox::class
    ],
    version = 5,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao
    abstract fun boundAccountDao(): BoundAccountDao
    abstract fun pushOutboxDao(): PushOutboxDao
}
