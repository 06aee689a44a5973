/*
 * Exposes MonitorViewModel.retryPush as a callback that receives the order id.
 */
package com.garvonia.monitor.ui

class RetryPushAction(private val viewModel: MonitorViewModel): (Long) -> Unit {
    override fun invoke(orderId: Long) = viewModel.retryPush(orderId)
}
