package listener

import unnamed.ConnectionStatus

/** Told of each state change of the tunnel, with the step that made it and a failure reason. */
fun interface StateChangeListener {
    fun onStateChanged(state: ConnectionStatus, step: String, failureReason: String)
}
