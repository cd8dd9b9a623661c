/*
 * Lets a Compose DisposableEffect detach a lifecycle observer when the effect is disposed.
 */
package com.main.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removes the exact observer instance passed in at construction.
        lifecycle.removeObserver(observer)
    }
}
