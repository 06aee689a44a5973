package com.garvonia.monitor.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Builds a 24dp icon filled black from vector path data.
 */
private fun icon(name: String, path: String): ImageVector = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    .addPath(PathParser().parsePathString(path).toNodes(), fill = SolidColor(Color.Black))
    .build()


/**
 * App icons. Each is a single plain solid shape used as a placeholder.
 */
object GarvoNiaIcons {
    /** Slip with a zigzag bottom edge. */
    val receipt: ImageVector = icon("receipt", "M5,2h14v20l-3.5,-2l-3.5,2l-3.5,-2l-3.5,2z")

    /** Tall rounded rectangle. */
    val smartphone: ImageVector =
        icon("smartphone", "M8,2h8a2,2 0 0 1 2,2v16a2,2 0 0 1 -2,2h-8a2,2 0 0 1 -2,-2v-16a2,2 0 0 1 2,-2z")

    /** Octagon. */
    val settings: ImageVector = icon("settings", "M9,2h6l7,7v6l-7,7h-6l-7,-7v-6z")

    /** Left-pointing triangle. */
    val back: ImageVector = icon("back", "M16,4v16l-10,-8z")

    /** Bell: dome on a wide base. */
    val bell: ImageVector = icon("bell", "M12,3c-3.3,0 -6,2.7 -6,6v5l-2,3h16l-2,-3v-5c0,-3.3 -2.7,-6 -6,-6z")

    /** Horizontal cell with a terminal nub. */
    val battery: ImageVector = icon("battery", "M2,7h16v3h3v4h-3v3h-16z")

    /** Lightning bolt. */
    val bolt: ImageVector = icon("bolt", "M13,2l-8,12h6l-2,8l8,-12h-6z")

    /** Padlock: body with a filled shackle. */
    val lock: ImageVector = icon("lock", "M8,10v-3a4,4 0 0 1 8,0v3h3v11h-14v-11z")

    /** Right-pointing triangle. */
    val chevron: ImageVector = icon("chevron", "M8,4v16l10,-8z")

    /** Page with a folded corner. */
    val rules: ImageVector = icon("rules", "M6,2h8l5,5v15h-13z")

    /** Circle. */
    val refresh: ImageVector = icon("refresh", "M4,12a8,8 0 1 0 16,0a8,8 0 1 0 -16,0z")

    /** Down arrow. */
    val download: ImageVector = icon("download", "M10,3h4v8h4l-6,8l-6,-8h4z")
}
