/*
 * Seeds the database with one matched Alipay notification and one failed outbox push, both under
 * rawKey k1, and only then launches MainActivity. The test then walks the page through four steps:
 * the record list, the notification detail, a retry and a clear. Each step waits for its text or
 * database state before the next one acts. The last check reads the notification table directly,
 * so clearing must remove stored rows, not only hide them.
 */
package com.garvonia.monitor.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.monitor.appDatabase
import com.garvonia.monitor.appEntry
import com.garvonia.monitor.data.local.NotificationEvent
import com.garvonia.monitor.data.local.PushOutbox
import com.garvonia.monitor.storeOfflineAccount
import com.garvonia.monitor.waitFor
import com.garvonia.monitor.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The 到账 tab: pushes and notifications, retrying a failed push, clearing the records. */
@RunWith(AndroidJUnit4::class)
class TimelinePageTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val db = appDatabase()

    @Test
    fun showsRecordsRetriesAFailedPushAndClears() {
        // The console is not running here: a retried push stays pending with a network error.
        storeOfflineAccount("shop-001", "alipay")
        runBlocking {
            appEntry().notificationRepository().saveIfNew(
                NotificationEvent(
                    packageName = "com.eg.android.AlipayGphone", appLabel = "支付宝", title = "你已成功收款12.50元", body = "",
                    ticker = "", postedAt = 1, channelHint = "alipay", amountHint = "12.50", rawKey = "k1", matched = true,
                    matchStatus = "matched", matchReason = "匹配成功：模板「alipay_success_title」，金额 ¥12.50",
                ),
            )
            // A failed row with eight attempts is the state for which the page is expected to
            // offer 点按重试.
            db.pushOutboxDao().insertIgnore(
                PushOutbox(rawKey = "k1", callbackId = "shop-001", channel = "alipay", price = "12.50", status = PushOutbox.STATUS_FAILED,
                    attempts = 8, lastError = "refused", createdAt = 1, updatedAt = 1),
            )
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("点按重试")
            // Both seeded records carry 12.50, so the amount is expected on exactly two nodes.
            assertEquals(2, compose.onAllNodesWithText("¥12.50").fetchSemanticsNodes().size)

            compose.onNodeWithText("你已成功收款12.50元").performClick()
            compose.waitForText("匹配成功：模板「alipay_success_title」，金额 ¥12.50")
            // The unmerged tree counts each text node on its own instead of only the merged parent
            // nodes.
            assertEquals(2, compose.onAllNodesWithText("已匹配", useUnmergedTree = true).fetchSemanticsNodes().size) // row and detail
            // Closes the detail before the list is used again.
            compose.onNodeWithText("知道了").performClick()

            compose.onNodeWithText("点按重试").performClick()
            // Retrying puts the failed row back to pending. waitFor polls until the DAO reports
            // exactly one pending row, because the change may land after the click returns.
            waitFor { runBlocking { db.pushOutboxDao().pending() }.size == 1 }
            compose.waitForText("待上报")

            compose.onNodeWithText("清空记录").performClick()
            // 清空记录 only opens a confirmation, and 清空 confirms it.
            compose.onNodeWithText("清空").performClick()
            compose.waitForText("暂无通知")
            compose.waitForText("暂无收款")
            // first() takes the flow's first emission, which is the current table contents, so no
            // collector is needed.
            assertEquals(0, runBlocking { db.notificationDao().observeAll().first() }.size)
        }
    }
}
