/*
 * Bound one-argument reference that passes a callback id string to MonitorViewModel.unbind.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UnbindRef(receiver: MonitorViewModel) :
    FunctionReferenceImpl(1, receiver, MonitorViewModel::class.java, "unbind", "unbind(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    /**
     * Uses the receiver held since construction, so every call goes to the same view model
     * instance.
     */
    override fun invoke(callbackId: String) {
        (this.receiver as MonitorViewModel).unbind(callbackId)
    }
}
