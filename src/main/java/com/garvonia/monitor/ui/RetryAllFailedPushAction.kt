/*
 * Exposes MonitorViewModel.retryAllFailedPush as a no-argument callback for the UI.
 */
package com.garvonia.monitor.ui

class RetryAllFailedPushAction(private val viewModel: MonitorViewModel): () -> Unit {
    override fun invoke() = viewModel.retryAllFailedPush()
}
