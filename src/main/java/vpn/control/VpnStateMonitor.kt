/*
 * Bridges strongSwan's VpnStateService listener callbacks into a Kotlin SharedFlow. getStateFlow
 * binds to the service on demand. Once the binding connects, this object registers itself as a
 * listener. Each stateChanged call then reads the service's state triple, fills in the error name
 * when the triple has no message, and emits it. All subscribers, such as VpnController, share one
 * flow that replays the latest state.
 */
package vpn.control

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.vpn.VpnApplication as PackageUtilsProvider
import com.alrelin.veepnnew.vpncore.ovpn.VpnLogger
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.logic.VpnStateService.State

object VpnStateMonitor : VpnStateService.VpnStateListener {
    private val tagName = this.javaClass.simpleName
    private var service: VpnStateService? = null
    /**
     * With replay = 1 and DROP_OLDEST, only the newest state is kept, so tryEmit never fails and
     * late collectors start from that state.
     */
    private val mutableStateFlow = MutableSharedFlow<Triple<State, String, String>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            service = (binder as VpnStateService.LocalBinder).service
            service!!.registerListener(this@VpnStateMonitor)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Unregisters from the old instance before service is cleared, while the reference is
            // still available.
            service!!.unregisterListener(this@VpnStateMonitor)
            service = null
        }

    }

    private fun bindService() {
        val context = PackageUtilsProvider.context
        val serviceIntent = Intent(context, VpnStateService::class.java)
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun getStateFlow(): SharedFlow<Triple<State, String, String>> {
        // service is set only in onServiceConnected, so calls made before the binding completes
        // bind again.
        if (service == null) {
            bindService()
        }
        return mutableStateFlow
    }

    private fun emitState(state: Triple<State, String, String>) {
        mutableStateFlow.tryEmit(state)
    }

    override fun stateChanged() {
        VpnLogger.log(tagName, "stateChanged")
        // Without a bound service there is nothing to read, so nothing is emitted.
        val localService = service ?: return
        var newState: Triple<State, String, String> = localService.state
        val error = localService.errorState
        // Report the error name when the state carries no message of its own
        if (error != null && newState.third.isNullOrEmpty()) {
            // For example, a state whose third element is empty, paired with a non-null
            // errorState, keeps its first and second elements and gets the error's name as third.
            newState = Triple(newState.first, newState.second, error.name)
        }
        VpnLogger.log(tagName, "stateChanged new state: $newState")
        emitState(newState)
    }

}
