package com.garvonia.monitor.sync

import com.garvonia.monitor.config.RuntimeConfigStore
import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.match.MatchRulesSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the engine reads from an account and from the server's runtime config. */
class ServerConfigTest {
    @Test
    fun apiBaseComesFromTheBaseUrlOrTheAccountsAddresses() {
        assertEquals("https://h", MatchRulesSync.resolveApiBase("https://h/", ""))
        assertEquals("https://h:1", MatchRulesSync.resolveApiBase("", "https://h:1/app/heartbeat"))
        assertEquals("http://h/x", MatchRulesSync.resolveApiBase("h", "", "http://h/x/app/push/c1"))
        assertEquals("", MatchRulesSync.resolveApiBase("", "ws://h/app/heartbeat"))
    }

    @Test
    fun webhooksNeedAnAddressAndEventsDefaultOn() {
        val hooks = RuntimeConfigStore.parseWebhooks(
            """{"notify_channels":[{"id":"1","webhook_url":" https://w "},{"id":"2","webhook_url":" "},7]}""",
        )
        assertEquals(listOf("https://w"), hooks.map { it.webhookUrl })
        assertTrue(hooks.single().eventOrderPaid)
        assertFalse(hooks.single().eventFeeLow)
        assertEquals(emptyList<Any>(), RuntimeConfigStore.parseWebhooks("not json"))
    }

    @Test
    fun anAccountIsOnlineForAWhileAfterAGoodHeartbeat() {
        val account = BoundAccount(
            callbackId = "c", name = "n", baseUrl = "", pushUrl = "", heartbeatUrl = "", secret = "", channelsCsv = "WX, ,Alipay",
            boundAt = 0, lastHeartbeatAt = 0, lastHeartbeatOk = true,
        )
        assertEquals(listOf("wx", "alipay"), account.channels())
        assertTrue(account.isOnline(now = 35_000))
        assertFalse(account.isOnline(now = 35_001))
        assertFalse(account.copy(lastHeartbeatOk = false).isOnline(now = 1))
    }
}
