package app.gps.ui

import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import f1.k0_2

class LifecycleObserverDisposable(
    private val lifecycle: n_2,
    private val observer: t_2
) : k0_2 {
    /**
     * Called on disposal; hands the same observer back to the lifecycle.
     */
    override fun dispose() {
        lifecycle.g(observer)
    }
}
