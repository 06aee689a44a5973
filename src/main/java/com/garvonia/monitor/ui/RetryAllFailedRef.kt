/*
 * Bound no-argument reference to retryAllFailedPush on a MonitorViewModel, for use where a plain
 * callback is expected.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RetryAllFailedRef(receiver: MonitorViewModel) :
    FunctionReferenceImpl(0, receiver, MonitorViewModel::class.java, "retryAllFailedPush", "retryAllFailedPush()V", 0), Function0<Any?> {
    /**
     * Casts the stored receiver back to MonitorViewModel before making the call.
     */
    override fun invoke() {
        (this.receiver as MonitorViewModel).retryAllFailedPush()
    }
}
