package com.garvonia.monitor.sync

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.console.ConsoleStub
import com.garvonia.monitor.app
import com.garvonia.monitor.appDatabase
import com.garvonia.monitor.appEntry
import com.garvonia.monitor.data.local.NotificationEvent
import com.garvonia.monitor.data.local.PushOutbox
import com.garvonia.monitor.monitorViewModel
import com.garvonia.monitor.ui.MainActivity
import com.garvonia.monitor.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Pushing matched payments and the heartbeat, against the console stand-in. */
@RunWith(AndroidJUnit4::class)
class PushSyncEngineTest {
    private val stub = ConsoleStub().start().apply { updateVersionName = "1.0.0"; updateVersionCode = 1 }
    private val db = appDatabase()
    private val engine = appEntry().pushSyncEngine()

    @After fun stop() = stub.close()

    private fun account() = runBlocking { db.boundAccountDao().get("shop-001") }
    private fun row(rawKey: String) = runBlocking { db.pushOutboxDao().observeRecent().first() }.single { it.rawKey == rawKey }
    private fun payment(rawKey: String) = NotificationEvent(
        packageName = "com.eg.android.AlipayGphone", appLabel = "支付宝", title = "你已成功收款9.90元", body = "", ticker = "",
        postedAt = 1, channelHint = "alipay", amountHint = "9.90", rawKey = rawKey, matched = true,
    )

    @Test
    fun pushesSignedPaymentsRetriesRefusalsAndKeepsTheHeartbeat() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.monitorViewModel().bindFromJson(stub.bindJson("shop-001"))
            val device = stub.devices.getValue("shop-001")
            // The heartbeat goes over the WebSocket, marks the account online and applies the config.
            waitFor { account()?.isOnline() == true && device.lastConnType == "ws" }
            stub.setChannels("shop-001", listOf("alipay"))
            engine.kick()
            waitFor { account()?.channelsCsv == "alipay" }

            runBlocking { engine.enqueueFromEvent(payment("k1")) }
            waitFor { row("k1").status == PushOutbox.STATUS_DONE }
            assertEquals(listOf("shop-001" to "9.90"), stub.payments.map { it.callbackId to it.price })

            // The console turns alipay off: refused pushes stay pending with the reason, then fail.
            stub.setChannels("shop-001", listOf("wechat"))
            runBlocking { engine.enqueueFromEvent(payment("k2")) }
            waitFor { row("k2").attempts >= 1 }
            assertEquals(PushOutbox.STATUS_PENDING, row("k2").status)
            assertEquals("控制台未为该设备开启此收款渠道", row("k2").lastError)
            while (row("k2").attempts < PushSyncEngine.MAX_ATTEMPTS) {
                val before = row("k2").attempts
                engine.kick()
                waitFor { row("k2").attempts > before }
            }
            assertEquals(PushOutbox.STATUS_FAILED, row("k2").status)

            // Retried once the console has alipay again.
            stub.setChannels("shop-001", listOf("alipay", "wechat"))
            engine.retryFailed(row("k2").id)
            waitFor { row("k2").status == PushOutbox.STATUS_DONE }

            // A row that nothing kicked is pushed when the flush alarm's broadcast arrives.
            runBlocking { db.pushOutboxDao().insertIgnore(PushOutbox(rawKey = "k3", callbackId = "shop-001", channel = "alipay", price = "1.00", createdAt = 1, updatedAt = 1)) }
            app.sendBroadcast(Intent(app, SyncFlushReceiver::class.java).setAction(SyncAlarmScheduler.ACTION_FLUSH))
            waitFor(3_000) { row("k3").status == PushOutbox.STATUS_DONE }
            assertEquals(3, stub.payments.size)
        }
    }
}
