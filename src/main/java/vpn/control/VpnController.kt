/*
 * Drives the strongSwan CharonVpnService through a list of IKE configs and turns its state stream
 * into ConnectionState updates. startCoroutines launches a job that first subscribes to
 * VpnStateMonitor's flow. tryConfigs then applies each config in order, which means publishing it
 * to IkeConfigStore, starting and binding the service, and waiting for CONNECTED under a timeout.
 * StateCollector feeds every emitted state into currentStatus and, through shouldNotify, into
 * listener calls. connectInProgress is set only around the config loop. connect() needs a bound
 * service, starts it again, waits for DISCONNECTED and then drops the state subscription.
 */
package vpn.control

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import app.servers.ServerGroup
import app.servers.SealedConfig
import vpn.BaseVpnEngine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.strongswan.android.logic.CharonVpnService
import org.strongswan.android.logic.VpnStateService.State

class VpnController : BaseVpnEngine() {
    /**
     * Set by tryConfigs around its loop and cleared by connect(); while true, shouldNotify filters
     * transitions.
     */
    private var connectInProgress = false
    private var stateFlow: SharedFlow<Triple<State, String, String>>? = null
    private var stateJob: Job? = null
    private var service: CharonVpnService? = null
    /**
     * Fills service asynchronously after bindVpnService, so until the binding connects, connect()
     * returns without doing anything.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            service = (iBinder as CharonVpnService.LocalBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }

    /**
     * Forwards each triple as state, step text and failure reason, in that order.
     */
    private inner class StateCollector : FlowCollector<Triple<State, String, String>> {
        override suspend fun emit(value: Triple<State, String, String>) {
            onStateChanged(mapState(value.first), value.second, value.third)
        }

    }

    /**
     * VpnService.prepare returns null once the user has granted VPN permission, so this reports
     * consent rather than a live tunnel.
     */
    override fun isActive(): Boolean {
        return VpnService.prepare(context) == null
    }

    /**
     * Binds to CharonVpnService unless a binding already exists.
     */
    private fun bindVpnService() {
        if (service != null) {
            return
        }
        val serviceIntent = Intent(context, CharonVpnService::class.java)
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun startVpnService() {
        val serviceIntent = Intent(context, CharonVpnService::class.java)
        serviceIntent.putExtras(Bundle())
        context.startForegroundService(serviceIntent)
    }

    override fun disconnect() {
        service?.hideNotification()
    }

    override fun onStatusChanged(status: ConnectionState) {
        service?.showForegroundNotification(status)
    }

    private fun clearStateFlow() {
        stateJob?.cancel()
        stateJob = null
        stateFlow = null
    }

    /**
     * Applies configs one by one and stops at the first that reaches CONNECTED, or when the
     * calling job is no longer active. A timeout or failure in applyConfig is swallowed, so the
     * loop moves on to the next config. For example, with three configs where the first times out
     * and the second connects, the status check at the top of the next round sees CONNECTED and
     * the third is never tried.
     */
    private suspend fun tryConfigs(configs: List<ConfigIke>, isPrimary: Boolean) {
        val job = currentCoroutineContext()[Job]
        val copy = copyConfigs(configs)
        if (copy.isEmpty()) return
        var index = 0
        connectInProgress = true
        while (index < copy.size) {
            // Checked every round because the catch below also swallows a cancellation of this
            // job, so without it the loop would keep applying configs after being cancelled.
            if (job?.isActive != true) {
                connectInProgress = false
                return
            }
            if (currentStatus == ConnectionState.CONNECTED) {
                connectInProgress = false
                return
            }
            try {
                applyConfig(copy[index], isPrimary)
            } catch (e: Exception) { }
            index++
        }
        connectInProgress = false
    }

    private fun copyConfigs(configs: List<ConfigIke>): List<ConfigIke> {
        return configs
    }

    override suspend fun startCoroutines(config: SealedConfig) {
        super.startCoroutines(config)
        // Nothing starts unless the base class provided a context. config must be a ServerGroup,
        // or the cast throws.
        coroutineContext?.let { context ->
            GlobalScope.launch(context) {
                // Skips the attempt unless the engine is fully disconnected, so a call made during
                // a connection does nothing.
                if (currentStatus != ConnectionState.DISCONNECTED) {
                    return@launch
                }
                // Subscribing first means state changes produced by the first config already reach
                // onStateChanged.
                this@VpnController.observeState()
                this@VpnController.tryConfigs(
                    (config as ServerGroup).servers,
                    config.primary
                )
            }
        }
    }

    /**
     * Acts only once the binding has delivered service. It cancels the base coroutines, starts the
     * service in the foreground again and re-enables every notification. It then polls every 100
     * ms until the status reads DISCONNECTED, and only after that drops the state subscription.
     */
    override suspend fun connect() {
        if (service == null) {
            return
        }
        cancelCoroutines()
        context.startForegroundService(Intent(context, CharonVpnService::class.java))
        connectInProgress = false
        while (currentStatus != ConnectionState.DISCONNECTED) {
            delay(100)
        }
        clearStateFlow()
    }

    /**
     * The when is an expression, so it must cover every State value to compile; DISABLED is
     * reported as DISCONNECTED.
     */
    private fun mapState(state: State): ConnectionState {
        return when (state) {
            State.CONNECTING -> ConnectionState.CONNECTING
            State.CONNECTED -> ConnectionState.CONNECTED
            State.DISCONNECTING -> ConnectionState.DISCONNECTING
            State.DISABLED -> ConnectionState.DISCONNECTED
        }
    }

    /**
     * oldState is read from status before currentStatus is set; listeners receive status together
     * with the step and failure reason.
     */
    private fun onStateChanged(state: ConnectionState, step: String, failureReason: String) {
        val oldState = status
        currentStatus = state
        if (shouldNotify(oldState, state)) {
            notifyListener(1001, status, step, failureReason)
        }
    }

    private suspend fun applyConfig(configIke: ConfigIke, isPrimary: Boolean) {
        // withTimeout cancels the block after timeoutMillis and throws
        // TimeoutCancellationException, which tryConfigs catches so it can move on.
        withTimeout(timeoutMillis) {
            IkeConfigStore.updateConfigIke(configIke)
            IkeConfigStore.enabled = isPrimary
            startVpnService()
            bindVpnService()
            // The polling child inherits the timeout scope, so the timeout also stops it, and
            // join() returns only once CONNECTED is seen or the scope is cancelled.
            launch(this.coroutineContext) {
                while (isActive && currentStatus != ConnectionState.CONNECTED) {
                    delay(100)
                }
            }.join()
        }
    }

    private fun shouldNotify(previousState: ConnectionState, newState: ConnectionState): Boolean {
        // Outside the config loop every transition is reported. Inside it, CONNECTING to
        // DISCONNECTING, for example, is suppressed, while CONNECTING to CONNECTED or
        // DISCONNECTING to DISCONNECTED is still passed on.
        if (!connectInProgress) return true
        // While cycling through configs, transitions between connecting and disconnecting are not reported
        return !((previousState == ConnectionState.CONNECTING || previousState == ConnectionState.DISCONNECTING) &&
                (newState == ConnectionState.CONNECTING || newState == ConnectionState.DISCONNECTING))
    }

    private fun observeState() {
        // Subscribes at most once until clearStateFlow resets stateFlow; because the flow replays
        // its last value, the collector first receives the current state.
        if (stateFlow != null) {
            return
        }
        stateFlow = VpnStateMonitor.getStateFlow()
        // The collection runs in GlobalScope until clearStateFlow cancels stateJob.
        stateJob = GlobalScope.launch {
            stateFlow?.collect(StateCollector()) ?: return@launch
        }
    }
}
