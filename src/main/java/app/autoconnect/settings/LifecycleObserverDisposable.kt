/*
 * Removes a lifecycle observer when the Compose DisposableEffect returning this result is
 * disposed.
 */
package app.autoconnect.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.runtime.DisposableEffectResult

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle, private val lifecylceEventObserver: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(lifecylceEventObserver)
    }
}
