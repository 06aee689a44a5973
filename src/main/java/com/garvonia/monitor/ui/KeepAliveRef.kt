/*
 * Bound reference that turns a MonitorViewModel's setKeepAlive into a one-argument Boolean
 * callback.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class KeepAliveRef(receiver: MonitorViewModel) :
    FunctionReferenceImpl(1, receiver, MonitorViewModel::class.java, "setKeepAlive", "setKeepAlive(Z)V", 0), Function1<Boolean, Any?> {
    /**
     * Forwards the flag unchanged to the receiver held by the reference.
     */
    override fun invoke(enabled: Boolean) {
        (this.receiver as MonitorViewModel).setKeepAlive(enabled)
    }
}
