/*
 * Starts a ConsoleStub HTTPS server for each test and drives MainActivity's settings page and
 * UpdateViewModel against it. The stub builds its update manifest from updateVersionName,
 * updateVersionCode and apkBytes at each request. A test therefore changes those fields to steer
 * what the next check or download sees. The first test walks through the check, the download, the
 * byte match and both install steps. The second test alters the served file after the manifest has
 * been fetched.
 */
package com.garvonia.monitor.update

import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.console.ConsoleStub
import com.garvonia.monitor.app
import com.garvonia.monitor.ui.MainActivity
import com.garvonia.monitor.waitForText
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Checking, downloading and verifying an update offered by the console stand-in. */
@RunWith(AndroidJUnit4::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Each test gets its own instance and server. start throws if the stub.keystore system
     * property is unset, and the server binds the fixed default port.
     */
    private val stub = ConsoleStub().start()

    /**
     * Shutting the server down frees that fixed port for the next test's server.
     */
    @After fun stop() = stub.close()

    /**
     * onActivity runs the block on the main thread and returns only after it finishes, so vm is
     * set before the return. The provider yields the instance stored for this activity.
     */
    private fun ActivityScenario<MainActivity>.updateViewModel(): UpdateViewModel {
        var vm: UpdateViewModel? = null
        onActivity { vm = ViewModelProvider(it)[UpdateViewModel::class.java] }
        return vm!!
    }

    @Test
    fun manualCheckOffersTheNewVersionAndDownloadsAVerifiedFile() {
        // A manifest with 1.0.0 and code 1 is expected to count as not newer than the installed
        // build, so the first check reports up to date.
        stub.updateVersionName = "1.0.0"
        stub.updateVersionCode = 1
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("设置").performClick()
            // The automatic check at start already shows the up-to-date line before the manual
            // check is pressed.
            compose.waitForText("已是最新", substring = true)
            compose.onNodeWithText("检查").performClick()
            compose.waitForText("已是最新版本")

            // The next request builds the manifest from these values, so the second check finds
            // 1.1.0.
            stub.updateVersionName = "1.1.0"
            stub.updateVersionCode = 2
            compose.mainClock.advanceTimeBy(5_000) // the snackbar over the row goes away
            compose.onNodeWithText("检查").performClick()
            compose.waitForText("发现新版本 1.1.0")
            compose.onNodeWithText("立即更新").performClick()
            compose.waitForText("立即安装")
            // The cast throws, failing the test, if the state is anything other than Ready.
            val ready = scenario.updateViewModel().state.value as UpdateState.Ready
            // The saved file must hold exactly the bytes the stub served.
            assertArrayEquals(stub.apkBytes, ready.file.readBytes())

            // Installing asks for the right to install unknown apps first, then hands the file over.
            compose.onNodeWithText("立即安装").performClick()
            // Until the shadow package manager grants install rights, the first click opens the
            // unknown-sources settings screen. nextStartedActivity takes that intent off
            // Robolectric's queue, and the grant that follows lets the second click proceed.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            compose.onNodeWithText("立即安装").performClick()
            val install = shadowOf(app).nextStartedActivity
            // The install intent points at a FileProvider content URI under the updates path,
            // named after the downloaded file.
            assertEquals("content://com.garvonia.monitor.fileprovider/updates/${ready.file.name}", install.data.toString())
        }
    }

    @Test
    fun aFileThatDoesNotMatchItsSha256Fails() {
        // No stub fields are set here, so its defaults of 1.1.0 and code 2 are offered.
        ActivityScenario.launch(MainActivity::class.java).use {
            // The automatic check at start finds 1.1.0; then the served file changes under it.
            compose.waitForText("发现新版本 1.1.0")
            // A new array with one byte changed keeps the size but not the hash. The manifest
            // already fetched still carries the old SHA-256, so only the hash check can catch the
            // change.
            stub.apkBytes = stub.apkBytes.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() }
            compose.onNodeWithText("立即更新").performClick()
            compose.waitForText("安装包校验失败，请重试")
        }
    }
}
