/*
 * Wraps the requestScan routine as a no-argument callable that holds the context, the
 * camera-permission launcher, and the tab and scanner-visibility states it needs, so a caller can
 * start a scan request without supplying them.
 */
package com.garvonia.monitor.ui

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Reference to the local requestScan function inside GarvoNiaRoot, with its captured values.
internal class RequestScanRef(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val tab: MutableState<String>,
    private val showScanner: MutableState<Boolean>
) :
    FunctionReferenceImpl(
        0,
        Intrinsics.Kotlin::class.java,
        "requestScan",
        "GarvoNiaRoot\$requestScan(Landroid/content/Context;Landroidx/activity/compose/ManagedActivityResultLauncher;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
        0
    ), Function0<Unit> {
    /**
     * Arity 0 in the reference metadata matches this no-argument invoke, and the four held values
     * are passed in the order the signature string lists them.
     */
    override fun invoke() {
        `GarvoNiaRoot$requestScan`(context, cameraPermissionLauncher, tab, showScanner)
    }
}
