package com.garvonia.monitor

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garvonia.console.ConsoleStub
import com.garvonia.monitor.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (the README's start command): the console stand-in on this machine, GarvoNiaApp and
 * MainActivity under Robolectric, and a screenshot of the first screen in target/screenshots/start.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun showsTabsAndOpensBindingPage() {
        ConsoleStub().start().use {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.onAllNodesWithText("到账")[0].assertExists()
                compose.onNodeWithText("设置").assertExists()
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val out = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                compose.onNodeWithText("设备").performClick()
                compose.onNodeWithText("设备绑定").assertExists()
            }
        }
    }
}
