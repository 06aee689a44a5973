/*
 * Bound, no-argument reference that calls refreshMatchRules on the MonitorViewModel it was built
 * with.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MatchRulesRefresh(receiver: MonitorViewModel) :
    FunctionReferenceImpl(0, receiver, MonitorViewModel::class.java, "refreshMatchRules", "refreshMatchRules()V", 0), Function0<Any?> {
    /**
     * Returns Unit, which satisfies the Any? result type of the interface.
     */
    override fun invoke() {
        (this.receiver as MonitorViewModel).refreshMatchRules()
    }
}
