/*
 * Implements Compose's disposable-effect result so that disposing the effect detaches the given
 * observer from the given lifecycle.
 */
package com.velverex.root_settings

import androidx.compose.runtime.DisposableEffectResult as ComposeDisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class DisposableEffectResult(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : ComposeDisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
