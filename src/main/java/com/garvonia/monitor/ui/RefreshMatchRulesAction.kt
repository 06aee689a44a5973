/*
 * Exposes MonitorViewModel.refreshMatchRules as a no-argument callback for the UI.
 */
package com.garvonia.monitor.ui

class RefreshMatchRulesAction(private val viewModel: MonitorViewModel): () -> Unit {
    override fun invoke() = viewModel.refreshMatchRules()
}
