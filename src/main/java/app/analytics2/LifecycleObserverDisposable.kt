/*
 * Ties a lifecycle observer's removal to a Compose DisposableEffect's dispose, so the observer
 * lives only while the effect does.
 */
package app.analytics2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.runtime.DisposableEffectResult

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
