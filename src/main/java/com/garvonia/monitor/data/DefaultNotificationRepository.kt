/*
 * Stores notification events through the DAO and exposes every stored event as a flow. It inserts
 * an event only when no stored row already has the same rawKey.
 */
package com.garvonia.monitor.data

import com.garvonia.monitor.data.local.NotificationDao
import com.garvonia.monitor.data.local.NotificationEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class DefaultNotificationRepository @Inject constructor(
    private val dao: NotificationDao
) : NotificationRepository {

    override val events: Flow<List<NotificationEvent>> = dao.observeAll()

    override suspend fun saveIfNew(event: NotificationEvent): Boolean {
        // Returns false without writing when a row with this rawKey exists. Otherwise the result
        // depends on the insert reporting a positive value.
        val exists = dao.countByRawKey(event.rawKey) > 0
        if (exists) return false
        return dao.insert(event) > 0
    }

    override suspend fun clear() {
        dao.clearAll()
    }
}
