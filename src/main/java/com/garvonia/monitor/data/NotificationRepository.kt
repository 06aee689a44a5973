/*
 * Contract for streaming stored notification events, saving only unseen events, and clearing all
 * of them.
 */
package com.garvonia.monitor.data

import com.garvonia.monitor.data.local.NotificationEvent
import kotlinx.coroutines.flow.Flow

interface NotificationRepository {
    val events: Flow<List<NotificationEvent>>
    suspend fun saveIfNew(event: NotificationEvent): Boolean
    suspend fun clear()
}
