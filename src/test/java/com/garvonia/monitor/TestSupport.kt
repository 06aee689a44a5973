package com.garvonia.monitor

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.data.local.DatabaseModule
import com.garvonia.monitor.notify.ListenerEntryPoint
import com.garvonia.monitor.ui.MainActivity
import com.garvonia.monitor.ui.MonitorViewModel
import dagger.hilt.EntryPoints
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the tests: the app's own objects and waiting for its background work. */
val app: GarvoNiaApp get() = ApplicationProvider.getApplicationContext()

/** The app's singletons that ListenerEntryPoint hands out (engine, notification store, parser). */
fun appEntry(): ListenerEntryPoint = EntryPoints.get(app, ListenerEntryPoint::class.java)

/** A second Room handle on the app's database file, for reading what the app wrote. */
fun appDatabase() = DatabaseModule.provideDatabase(app)

/** A bound account stored as binding would, whose server does not answer (port 1). */
fun storeOfflineAccount(callbackId: String, channels: String) = runBlocking {
    appDatabase().boundAccountDao().upsert(
        BoundAccount(
            callbackId = callbackId, name = "Shop", baseUrl = "", pushUrl = "https://localhost:1/app/push/$callbackId",
            heartbeatUrl = "https://localhost:1/app/heartbeat", secret = "s", channelsCsv = channels, boundAt = 1,
        ),
    )
}

/** Runs the main looper and waits until [condition] holds, for background (IO) work. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ActivityScenario<MainActivity>.monitorViewModel(): MonitorViewModel {
    var vm: MonitorViewModel? = null
    onActivity { vm = ViewModelProvider(it)[MonitorViewModel::class.java] }
    return vm!!
}
