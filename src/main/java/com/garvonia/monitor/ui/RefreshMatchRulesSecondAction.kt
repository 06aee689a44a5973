/*
 * Behaves like RefreshMatchRulesAction: a no-argument callback that calls refreshMatchRules.
 */
package com.garvonia.monitor.ui

class RefreshMatchRulesSecondAction(private val viewModel: MonitorViewModel): () -> Unit {
    override fun invoke() = viewModel.refreshMatchRules()
}
