/*
 * Wraps a lifecycle and one observer as a g0_2, whose e() hands that observer to the lifecycle's
 * d().
 */
package com.talnovik.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import p0.g0_2

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : g0_2 {
    override fun e() {
        lifecycle.d(observer)
    }
}
