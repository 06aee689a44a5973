package com.garvonia.monitor.notify

import com.garvonia.monitor.data.NotificationRepository
import com.garvonia.monitor.sync.PushSyncEngine
import com.garvonia.monitor.util.PaymentHintParser
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * EntryPoint accessor for the dependencies used by the notification listener.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ListenerEntryPoint {
    /**
     * Resolved from SingletonComponent, so scoped bindings are the same instances the rest of the
     * app receives.
     */
    fun notificationRepository(): NotificationRepository
    fun pushSyncEngine(): PushSyncEngine
    fun paymentHintParser(): PaymentHintParser
}
