/*
 * Bound one-argument reference that forwards a push id to MonitorViewModel.retryPush.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RetryPushRef(receiver: MonitorViewModel) :
    FunctionReferenceImpl(1, receiver, MonitorViewModel::class.java, "retryPush", "retryPush(J)V", 0), Function1<Long, Any?> {
    /**
     * The Long id matches the J parameter in the signature string and is passed unchanged.
     */
    override fun invoke(id: Long) {
        (this.receiver as MonitorViewModel).retryPush(id)
    }
}
