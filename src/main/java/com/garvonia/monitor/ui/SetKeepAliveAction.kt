/*
 * Exposes MonitorViewModel.setKeepAlive as a callback that receives the new flag.
 */
package com.garvonia.monitor.ui

class SetKeepAliveAction(private val viewModel: MonitorViewModel): (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setKeepAlive(enabled)
}
