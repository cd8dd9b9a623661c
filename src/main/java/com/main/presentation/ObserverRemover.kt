package com.main.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import p0.g0_2

/**
 * Keeps both references so disposing needs nothing from the caller.
 */
private class ObserverRemover(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : g0_2 {
    // Detaches the observer from the lifecycle when disposed.
    override fun e() {
        lifecycle.d(observer)
    }
}
