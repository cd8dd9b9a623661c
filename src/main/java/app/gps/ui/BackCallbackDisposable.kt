/*
 * Removes the wrapped back-press callback when Compose disposes the effect result.
 */
package app.gps.ui

import androidx.compose.runtime.DisposableEffectResult

class BackCallbackDisposable(
    private val callback: BackPressCallback
) : DisposableEffectResult {
    override fun dispose() {
        callback.remove()
    }
}
