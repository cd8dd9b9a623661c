package org.strongswan.android.logic

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * Stand-in for strongSwan's VpnStateService (the IKEv2 engine's state holder; the native charon
 * daemon is not here). It holds the state that [CharonVpnService] sets and tells the registered
 * listeners of each change; [state] is (state, step, failure reason).
 */
class VpnStateService : Service() {
    enum class State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    enum class ErrorState { NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }

    fun interface VpnStateListener {
        fun stateChanged()
    }

    inner class LocalBinder : Binder() {
        val service: VpnStateService get() = this@VpnStateService
    }

    private val listeners = mutableListOf<VpnStateListener>()

    var state: Triple<State, String, String> = Triple(State.DISABLED, "", "")
        private set

    var errorState: ErrorState? = null
        private set

    override fun onCreate() {
        super.onCreate()
        current = this
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    fun registerListener(listener: VpnStateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: VpnStateListener) {
        listeners.remove(listener)
    }

    fun setState(state: State, step: String, error: ErrorState? = null) {
        this.state = Triple(state, step, "")
        errorState = error
        listeners.toList().forEach { it.stateChanged() }
    }

    companion object {
        /** The running instance, which CharonVpnService reports to. */
        var current: VpnStateService? = null
            private set
    }
}
