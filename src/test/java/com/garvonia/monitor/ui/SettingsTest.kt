package com.garvonia.monitor.ui

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.console.ConsoleStub
import com.garvonia.monitor.app
import com.garvonia.monitor.keepalive.KeepAliveService
import com.garvonia.monitor.monitorViewModel
import com.garvonia.monitor.waitFor
import com.garvonia.monitor.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The 设置 tab: the keep-alive switch, and the rules screen refreshed from the console. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun keepAliveSwitchStopsTheServiceAndStaysOff() {
        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component?.className)
            val service = Robolectric.buildService(KeepAliveService::class.java).create().get()
            assertEquals("GarvoNia 正在运行", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
            compose.onNodeWithText("设置").performClick()
            compose.onAllNodes(isToggleable()).onFirst().assertIsOn().performClick()
            assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("设置").performClick()
            compose.onAllNodes(isToggleable()).onFirst().assertIsOff()
        }
    }

    @Test
    fun rulesScreenRefreshesFromTheConsoleAndFallsBackFromStaleRules() {
        ConsoleStub().start().apply { updateVersionName = "1.0.0"; updateVersionCode = 1 }.use { stub ->
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                val vm = scenario.monitorViewModel()
                vm.bindFromJson(stub.bindJson("shop-001"))
                waitFor { vm.accounts.value.isNotEmpty() || stub.devices.getValue("shop-001").boundDeviceId != null }
                compose.onNodeWithText("设置").performClick()
                compose.onNodeWithText("识别规则", substring = true).performClick()
                compose.onNodeWithText("刷新").performClick()
                compose.waitForText("同步规则 v5", substring = true)
                compose.waitForText("v5", substring = true)

                stub.rulesJson = """{"rules":{"version":3,"templates":[]}}"""
                compose.onNodeWithText("刷新").performClick()
                compose.waitForText("仍返回旧规则 v3，已暂用内置 v4", substring = true)
                assertEquals(4, vm.matchRules.value.rules.version)
            }
        }
    }
}
