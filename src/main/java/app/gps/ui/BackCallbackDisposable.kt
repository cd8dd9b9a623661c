package app.gps.ui

import f1.k0_2

class BackCallbackDisposable(
    private val callback: BackPressCallback
) : k0_2 {
    /**
     * Detaches the callback from its dispatcher when this disposable is disposed.
     */
    override fun dispose() {
        callback.remove()
    }
}
