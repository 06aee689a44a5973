package com.garvonia.monitor.notify

import android.app.Notification
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.monitor.app
import com.garvonia.monitor.appDatabase
import com.garvonia.monitor.util.PaymentHintParser.Packages
import com.garvonia.monitor.storeOfflineAccount
import com.garvonia.monitor.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Payment notifications posted to the listener that the app creates. */
@RunWith(AndroidJUnit4::class)
class PaymentNotificationListenerTest {
    private val db = appDatabase()
    private var nextId = 1

    private fun sbn(pkg: String, title: String, text: String, `when`: Long): StatusBarNotification {
        val n = Notification.Builder(app, "pay").setContentTitle(title).setContentText(text).setWhen(`when`).build()
        return StatusBarNotification(pkg, pkg, nextId++, null, 0, 0, n, UserHandle.getUserHandleForUid(0), null, `when`)
    }

    private fun events() = runBlocking { db.notificationDao().observeAll().first() }

    @Test
    fun storesEachWatchedNotificationOnceAndQueuesPayments() {
        storeOfflineAccount("shop-002", "alipay")
        val listener = Robolectric.buildService(PaymentNotificationListener::class.java).create().get()

        val paid = sbn(Packages.ALIPAY, "你已成功收款12.50元", "支付宝收款通知", 1_000)
        listener.onNotificationPosted(paid)
        waitFor { events().size == 1 && runBlocking { db.pushOutboxDao().pending() }.size == 1 }
        val event = events().single()
        assertEquals("12.50", event.amountHint)
        assertEquals("alipay", event.channelHint)
        assertEquals("matched", event.matchStatus)
        val row = runBlocking { db.pushOutboxDao().pending() }.single()
        assertEquals(listOf("shop-002", "alipay", "12.50", event.rawKey), listOf(row.callbackId, row.channel, row.price, row.rawKey))

        listener.onNotificationPosted(sbn(Packages.ALIPAY, "你已成功收款12.50元", "支付宝收款通知", 1_000)) // the same again
        listener.onNotificationPosted(sbn(Packages.ALIPAY, "你已支付", "付款成功 20.00元", 2_000))
        listener.onNotificationPosted(sbn("com.example.chat", "你已成功收款1.00元", "", 3_000))
        waitFor { events().size >= 2 }
        Thread.sleep(300)
        assertEquals(2, events().size)
        val ignored = events().first { !it.matched }
        assertEquals("ignored", ignored.matchStatus)
        assertEquals("步骤1：命中忽略词「你已支付」", ignored.matchReason)
        assertEquals(1, runBlocking { db.pushOutboxDao().observeRecent().first() }.size)
        assertFalse(events().any { it.packageName == "com.example.chat" })
    }
}
