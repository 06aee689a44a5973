package com.garvonia.monitor.config

/**
 * 收款通知 Webhook 配置。
 */
data class NotifyWebhook(
    val id: String,
    val scope: String,
    val provider: String,
    val name: String,
    val webhookUrl: String,
    val secret: String,
    val eventOrderPaid: Boolean,
    val eventFeeLow: Boolean,
    val eventAppPush: Boolean,
    val eventDeviceOffline: Boolean,
)
