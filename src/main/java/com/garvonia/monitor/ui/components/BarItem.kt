package com.garvonia.monitor.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entry of a bar: a label and its icon.
 *
 * @property label Text shown for the entry.
 * @property icon Icon shown for the entry.
 */
data class BarItem(val label: String, val icon: ImageVector)
