package com.garvonia.monitor.bind

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Reading the console's bind JSON, and what it refuses. */
class AppBindConfigTest {
    private val base = """"v":1,"callback_id":"c1","secret":"s","push_url":"https://h/app/push/c1","heartbeat_url":"https://h/app/heartbeat""""

    @Test
    fun readsChannelsAndDerivesTheWebSocketAddress() {
        val config = AppBindConfig.parse("""{$base,"channels":["wx","zfb","wx","card"]}""")
        assertEquals(listOf("wechat", "alipay"), config.channels)
        assertEquals("wss://h/app/heartbeat/ws", config.heartbeatWsUrl)
        assertEquals("ws://h:8/app/heartbeat/ws", AppBindConfig.deriveWsUrl("", "http://h:8/"))
    }

    @Test
    fun refusesWhatIsNoBindConfig() {
        fun error(raw: String) = assertThrows(IllegalArgumentException::class.java) { AppBindConfig.parse(raw) }.message
        assertEquals("empty_config", error("  "))
        assertEquals("请使用控制台「设备」二维码或复制的 JSON 配置，旧版扫码串已停用", error("gn://old"))
        assertEquals("unsupported_config_v", error("""{"v":2}"""))
        assertEquals("channels_required", error("""{$base,"channels":["card"]}"""))
        assertEquals("bad_push_url", error("""{$base,"push_url":"ftp://h","channels":["wx"]}"""))
    }
}
