/*
 * Bundles a context, a camera-permission launcher and two UI state holders, so that a scan request
 * can be fired through a no-argument callback.
 */
package com.garvonia.monitor.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

// requestScan is local to GarvoNiaRoot, so the caller hands it in
class RequestScanAction(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val tabState: MutableState<String>,
    private val showScannerState: MutableState<Boolean>,
    private val requestScan: (
        Context,
        ManagedActivityResultLauncher<String, Boolean>,
        MutableState<String>,
        MutableState<Boolean>,
    ) -> Unit,
): () -> Unit {
    /**
     * Passes the captured objects on unchanged, so any updates requestScan makes reach the
     * caller's own MutableState holders.
     */
    override fun invoke() = requestScan(
        context, cameraPermissionLauncher, tabState, showScannerState
    )
}
