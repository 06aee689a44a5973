/*
 * Holds version, status text and the busy and mirror flags, plus the check and mirror-toggle
 * callbacks.
 */
package com.garvonia.monitor.ui.pages

data class UpdateUi(
    val versionName: String,
    val statusText: String,
    val busy: Boolean,
    val useMirror: Boolean,
    val onCheck: () -> Unit,
    val onToggleMirror: (Boolean) -> Unit,
)
