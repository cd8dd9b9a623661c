/*
 * Disposal handle whose e() detaches the given observer from the given lifecycle, so it gets no
 * further events.
 */
package com.main.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import s0.h0_2

private class ObserverDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : h0_2 {

    override fun e() {
        lifecycle.removeObserver(observer)
    }
}
