package com.garvonia.monitor.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.monitor.data.local.DatabaseModule
import com.garvonia.monitor.data.local.PushOutbox
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The push outbox on the app's Room database, through the DAO that DatabaseModule provides. */
@RunWith(AndroidJUnit4::class)
class PushOutboxDaoTest {
    private val db = DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext<Application>())
    private val dao = DatabaseModule.providePushOutboxDao(db)

    private fun row(rawKey: String, callbackId: String = "shop-001") =
        PushOutbox(rawKey = rawKey, callbackId = callbackId, channel = "alipay", price = "1.00", createdAt = 1, updatedAt = 1)

    @Test
    fun oneRowPerNotificationAndAccountAndFailedRowsComeBack() = runBlocking {
        assertEquals(1L, dao.insertIgnore(row("k1")))
        assertEquals(-1L, dao.insertIgnore(row("k1")))
        dao.insertIgnore(row("k1", "shop-002"))
        assertEquals(2, dao.pending().size)

        val id = dao.pending().first { it.callbackId == "shop-001" }.id
        dao.updateResult(id, PushOutbox.STATUS_FAILED, 8, "refused", 5)
        assertEquals(1, dao.pending().size)
        assertEquals(PushOutbox.STATUS_FAILED, dao.observeRecent().first().first { it.id == id }.status)

        assertEquals(0, dao.resetForRetry(dao.pending().single().id, 6)) // not failed: untouched
        assertEquals(1, dao.resetForRetry(id, 6))
        val back = dao.observeRecent().first().first { it.id == id }
        assertEquals(PushOutbox.STATUS_PENDING, back.status)
        assertEquals(0, back.attempts)
        assertEquals(0, dao.resetAllFailed(7))

        dao.clearAll()
        assertEquals(emptyList<PushOutbox>(), dao.observeRecent().first())
    }
}
