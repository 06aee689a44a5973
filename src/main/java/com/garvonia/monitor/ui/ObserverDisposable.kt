/*
 * Cleanup handle for a Compose DisposableEffect that pairs a lifecycle observer with its lifecycle
 * owner.
 */
package com.garvonia.monitor.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, so the observer stops getting
     * lifecycle events.
     */
    override fun dispose() {
        this.lifecycleOwner.lifecycle.removeObserver(this.observer)
    }
}
