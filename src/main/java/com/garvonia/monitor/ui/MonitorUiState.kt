/*
 * Immutable snapshot of the monitor screen; by default the listener is off and keep-alive is on.
 */
package com.garvonia.monitor.ui

data class MonitorUiState(
    val listenerEnabled: Boolean = false,
    val batteryIgnored: Boolean = false,
    val keepAliveEnabled: Boolean = true,
    val bindMessage: String? = null,
    val bindError: String? = null,
    val matchRulesRefreshing: Boolean = false,
)
