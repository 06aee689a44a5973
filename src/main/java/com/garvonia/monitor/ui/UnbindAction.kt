/*
 * Exposes MonitorViewModel.unbind as a callback that receives the account key.
 */
package com.garvonia.monitor.ui

class UnbindAction(private val viewModel: MonitorViewModel): (String) -> Unit {
    override fun invoke(accountKey: String) = viewModel.unbind(accountKey)
}
