/*
 * Bound reference that exposes UpdateViewModel.setUseMirror as a one-argument Boolean callback.
 */
package com.garvonia.monitor.ui

import com.garvonia.monitor.update.UpdateViewModel

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetUseMirrorRef(receiver: UpdateViewModel) :
    FunctionReferenceImpl(1, receiver, UpdateViewModel::class.java, "setUseMirror", "setUseMirror(Z)V", 0), Function1<Boolean, Any?> {
    /**
     * The flag is forwarded as-is, and the Z in the signature string is the JVM descriptor for
     * this Boolean parameter.
     */
    override fun invoke(useMirror: Boolean) {
        (this.receiver as UpdateViewModel).setUseMirror(useMirror)
    }
}
