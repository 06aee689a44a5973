/*
 * Shows each string collected from a flow as a snackbar on the given host state.
 */
package com.garvonia.monitor.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarCollector(private val snackbar: SnackbarHostState) : FlowCollector<String> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so the next value waits until then.
     */
    override suspend fun emit(value: String) {
        this.snackbar.showSnackbar(value)
    }
}
