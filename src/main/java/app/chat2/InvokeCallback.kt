package app.chat2

// Callback wrapper that forwards to the given action
class InvokeCallback(private val callback: () -> Unit) : () -> Unit {
    /**
     * Each call runs the wrapped action once, with no caching or guard.
     */
    override fun invoke() = callback()
}
