/*
 * Defines three app tabs, each pairing a Chinese label with an icon from GarvoNiaIcons.
 */
package com.garvonia.monitor.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.garvonia.monitor.ui.components.GarvoNiaIcons

internal enum class AppTab(val label: String, val icon: ImageVector) {
  Timeline("到账", GarvoNiaIcons.receipt),
  Bind("设备", GarvoNiaIcons.smartphone),
  Status("设置", GarvoNiaIcons.settings),
}
