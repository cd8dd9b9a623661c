/*
 * Implements h0_2 so that each call to e() hands the stored observer to lifecycle.d();
 * constructing it does nothing by itself.
 */
package com.talnovik.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import s0.h0_2

internal class LifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : h0_2 {
    override fun e() {
        lifecycle.d(observer)
    }
}
