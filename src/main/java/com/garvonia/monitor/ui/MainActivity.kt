/*
 * Hosts the Compose UI and keeps the screen on while KeepAliveController.enabled is true.
 */
package com.garvonia.monitor.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.garvonia.monitor.keepalive.KeepAliveController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
  @Inject lateinit var keepAliveController: KeepAliveController

  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)
    applyKeepScreenOn()
    setContent { GarvoNiaRoot() }
  }

  /**
   * The flag is reapplied on every resume, so a setting changed while the activity was hidden
   * takes effect on return.
   */
  override fun onResume() {
    super.onResume()
    applyKeepScreenOn()
  }

  /**
   * The flag stays on the window until cleared, so turning the setting off needs the explicit
   * clear.
   */
  private fun applyKeepScreenOn() {
    if (keepAliveController.enabled) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
  }
}
