package com.garvonia.monitor

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.console.ConsoleStub
import com.garvonia.monitor.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Binding this phone to a console device by its JSON or QR code, and unbinding it. */
@RunWith(AndroidJUnit4::class)
class BindTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = ConsoleStub().start().apply { updateVersionName = "1.0.0"; updateVersionCode = 1 }

    @After fun stop() = stub.close()

    @Test
    fun pastedJsonBindsOneDeviceAndUnbindReleasesIt() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val vm = scenario.monitorViewModel()
            compose.onNodeWithText("设备").performClick()
            compose.waitForText("粘贴绑定内容")
            // What the paste dialog's 绑定 hands over. (Under Robolectric the dialog's focused text
            // field keeps its window's layout pending, so Compose never gets idle while it is open.)
            vm.bindFromJson(stub.bindJson("shop-001"))
            val device = stub.devices.getValue("shop-001")
            compose.waitForText(device.name)
            waitFor { device.boundDeviceId != null }
            compose.waitForText("在线") // after the first heartbeat
            compose.onNodeWithText("支付宝").assertExists()

            vm.bindFromJson(stub.bindJson("shop-002"))
            compose.waitForText("一部手机只能绑定一个设备", substring = true)
            assertNull(stub.devices.getValue("shop-002").boundDeviceId)
            vm.bindFromJson("not json")
            compose.waitForText("旧版扫码串已停用", substring = true)
            vm.bindFromJson("")
            compose.waitForText("empty_config")
            assertEquals(1, vm.accounts.value.size)

            compose.onNodeWithText("解除绑定").performClick()
            compose.onNodeWithText("解除").performClick()
            compose.waitForText("还没有绑定设备")
            assertNull(device.boundDeviceId)
        }
    }

    @Test
    fun scannerOpensAndClosesOnTheShadowCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("设备").performClick()
            compose.onNodeWithText("扫码绑定").performClick()
            compose.waitForText("对准控制台「设备」页的二维码", substring = true)
            compose.onNodeWithContentDescription("返回").performClick()
            compose.waitForText("设备绑定")
            assertTrue(stub.devices.values.all { it.boundDeviceId == null })
        }
    }
}
