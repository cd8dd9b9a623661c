package app.settings

import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import f1.k0_2

/**
 * Detaches the observer from the lifecycle when disposed.
 */
class LifecycleObserverDisposable(
    private val lifecycle: n_2,
    private val observer: t_2
) : k0_2 {

    override fun dispose() {
        // Passes the same observer instance held since construction; repeated dispose repeats
        // this.
        lifecycle.g(observer)
    }
}
