/*
 * Lets refreshMatchRules be passed as a parameterless callback tied to one MonitorViewModel
 * instance.
 */
package com.garvonia.monitor.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MatchRulesRefreshAlt(receiver: MonitorViewModel) :
    FunctionReferenceImpl(0, receiver, MonitorViewModel::class.java, "refreshMatchRules", "refreshMatchRules()V", 0), Function0<Any?> {
    /**
     * The stored receiver is cast back to MonitorViewModel on each call.
     */
    override fun invoke() {
        (this.receiver as MonitorViewModel).refreshMatchRules()
    }
}
