package app.vpn3

import app.ipcheck.IpChecker
import app.serverconfig.mapper.toConnectionState
import app.servers.ProfileEntity
import app.servers.RemoteProfile
import app.servers.SealedConfig
import app.servers.ServerGroup
import app.servers.WireGuardConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import com.alrelin.veepnnew.vpncore.ovpn.VpnConnectionManager
import com.alrelin.veepnnew.vpncore.ovpn.VpnLogger
import kotlinx.coroutines.Job
import listener.StateChangeListener
import logging.AppLogs
import app.network.NetworkUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import perf.PerformanceTracer
import norberio.NorbeRioEngine
import unnamed.ConnectionStatus
import vpn.BaseVpnEngine
import vpn.control.VpnController
import app.manager.VpnManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Routes a [SealedConfig] to the matching protocol engine (IKEv2, OpenVPN, SS/V2Ray, WireGuard)
 * and forwards state changes to the registered listeners.
 */
class VpnManager2 : VpnManager, KoinComponent {
    private var connectJob: Job? = null
    private var activeEngine: BaseVpnEngine? = null
    private var config: SealedConfig? = null

    private var connecting = false
    private var ikev2Engine: BaseVpnEngine? = null
    private var openVpnEngine: BaseVpnEngine? = null
    private var norbeRioEngine: BaseVpnEngine? = null
    private val logTag: String = this::class.java.simpleName
    private var wireGuardEngine: BaseVpnEngine? = null

    private val listeners = CopyOnWriteArrayList<StateChangeListener>()

    /**
     * State as the manager itself tracks it after the gating in updateStatus; getState reports
     * this value, so during a reconnect it can differ from the last status an engine sent.
     */
    private var state: ConnectionState = ConnectionState.DISCONNECTED
    /**
     * Always the last status passed to updateStatus, even one that the gating kept out of state
     * and away from the listeners.
     */
    private var reportedState: ConnectionState = ConnectionState.DISCONNECTED

    private var profileId: String = ""

    /**
     * Resolved through Koin on first use; updateStatus asks it to refresh the IP after 100 on
     * CONNECTED and on each disconnect it takes over.
     */
    private val timer by inject<IpChecker>()
    private val stats by inject<NetworkUtils>()

    /**
     * Moves to CONFIGURATION first, then picks and starts one engine by the config's subtype; each
     * engine is built once, cached in its field, and wired to engineListener only at creation.
     */
    override suspend fun start(config: SealedConfig?) {
        this.config = config
        // activeEngine is never cleared by stop, so any start after a first successful one takes
        // this branch.
        if (activeEngine != null)
            VpnLogger.log(logTag, "reconnect")
        updateStatus(
            ConnectionState.CONFIGURATION,
            "$logTag start"
        )

        // Trace: state is CONFIGURATION, so the DISCONNECTED branch in updateStatus takes over
        // only if forced, but the final else still notifies listeners and sets state to
        // DISCONNECTED.
        if (config == null) {
            VpnLogger.log(logTag, "config is null")
            updateStatus(
                ConnectionState.DISCONNECTED,
                "$logTag start",
                "config is null"
            )
            return
        }
        when (config) {
            is ServerGroup -> {
                val tracer = PerformanceTracer.startTrace("startIkev")
                val vpn = ikev2Engine ?: VpnController().also {
                    ikev2Engine = it
                    it.setStatusListener(engineListener)
                }

                // profileId is set before the active check, so a denied start still leaves this
                // config's id in place.
                profileId = config.name.toString()
                // When inactive, the manager returns with state left at CONFIGURATION and
                // activeEngine unchanged; no status is sent to listeners for the denial.
                if (vpn.isActive()) {
                    activeEngine = vpn
                    vpn.startCoroutines(config)
                    tracer.stop()
                }
                else {
                    VpnLogger.log(logTag, "VPN permission denied")
                    tracer.stop()
                    return
                }
            }
            is RemoteProfile -> {
                val tracer = PerformanceTracer.startTrace("startOpenVpn")
                // RemoteProfile and ProfileEntity take their id from extra, WireGuardConfig from
                // domain, ServerGroup from name.
                profileId = config.extra.toString()
                val vpn = openVpnEngine ?: VpnConnectionManager().also {
                    openVpnEngine = it
                    it.setStatusListener(engineListener)
                }
                if (vpn.isActive()) {
                    activeEngine = vpn
                    vpn.startCoroutines(config)
                    tracer.stop()
                }
                else {
                    VpnLogger.log(logTag, "VPN permission denied")
                    tracer.stop()
                    return
                }
            }
            is ProfileEntity -> {
                val tracer = PerformanceTracer.startTrace("startSsV2ray")
                val vpn = norbeRioEngine ?: NorbeRioEngine().also {
                    norbeRioEngine = it
                    it.setStatusListener(engineListener)
                }

                profileId = config.extra.toString()
                if (vpn.isActive()) {
                    activeEngine = vpn
                    vpn.startCoroutines(config)
                    tracer.stop()
                }
                else {
                    VpnLogger.log(logTag, "VPN permission denied")
                    tracer.stop()
                    return
                }
            }
            is WireGuardConfig -> {
                val tracer = PerformanceTracer.startTrace("startWg")
                val vpn = wireGuardEngine ?: app.keyed.VpnController().also {
                    wireGuardEngine = it
                    it.setStatusListener(engineListener)
                }

                profileId = config.domain.toString()

                if (vpn.isActive()) {
                    activeEngine = vpn
                    AppLogs.tag("StopVpnInteractor").log("startWg")
                    vpn.startCoroutines(config)
                    tracer.stop()
                } else {
                    VpnLogger.log(logTag, "VPN permission denied")
                    tracer.stop()
                    return
                }
            }
        }
    }

    override fun setConnecting(value: Boolean) { connecting = value }
    override fun isConnecting(): Boolean = connecting

    /**
     * Runs the side effects for CONNECTED and DISCONNECTED, gates what reaches listeners and
     * state, then always records reportedState and passes the status on to the active engine.
     */
    override fun updateStatus(newStatus: ConnectionState, step: String, failureReason: String, force : Boolean) {

        if (newStatus == ConnectionState.CONNECTED) {
            stats.onConnected()
            timer.refreshIpAfter(100)
        }
        if (newStatus == ConnectionState.DISCONNECTED) {
            // While configuring or reconnecting, a disconnect is only taken over when forced
            if (state == ConnectionState.CONFIGURATION || state == ConnectionState.RECONNECT) {
                if (force) {
                    timer.refreshIpAfter(100)
                    state = newStatus
                }
            } else {
                timer.refreshIpAfter(100)
                state = newStatus
            }
        }
        // During a reconnect only CONNECTED or another RECONNECT reach the listeners
        if (newStatus == ConnectionState.RECONNECT || state == ConnectionState.RECONNECT) {
            if (newStatus == ConnectionState.CONNECTED) {
                notifyListeners(newStatus, step, failureReason)
                state = newStatus
            } else if (newStatus == ConnectionState.RECONNECT) {
                notifyListeners(newStatus, step, failureReason)
                state = newStatus
            }
        } else {
            notifyListeners(newStatus, step, failureReason)
            state = newStatus
        }

        this.reportedState = newStatus
        notifyEngine(newStatus)
    }

    /**
     * The active engine stays referenced after this, so a later start reuses it as before.
     */
    override suspend fun stop() {
        AppLogs.tag("StopVpnInteractor").log(activeEngine.toString())
        connectJob?.cancel()
        activeEngine?.connect()
        activeEngine?.disconnect()
    }


    /**
     * Maps the gated state, not reportedState, into the app-level status type.
     */
    override fun getState(): ConnectionStatus {
        return state.toConnectionState()
    }

    override fun getProfileId(): String {
        return profileId
    }

    /**
     * CopyOnWriteArrayList appends duplicates, so a listener added twice is called twice per
     * change, and one remove drops only one copy.
     */
    override fun addListener(onStateChangeListener: StateChangeListener) {
        listeners.add(onStateChangeListener)
    }

    override fun removeListener(onStateChangeListener: StateChangeListener) {
        listeners.remove(onStateChangeListener)
    }

    /**
     * Sends every status from updateStatus, including ones kept from listeners, to the active
     * engine; DISCONNECTED becomes a disconnect call instead of a status change.
     */
    private fun notifyEngine(newStatus: ConnectionState) {
        if (newStatus == ConnectionState.DISCONNECTED) {
            activeEngine?.disconnect()
        } else {
            activeEngine?.onStatusChanged(newStatus)
        }
    }

    private fun notifyListeners(newStatus: ConnectionState, step: String, failureReason: String) {
        // The loop walks the list as it was when it began, so a listener added during notification
        // is not called in this pass, and one removed meanwhile (a screen closing) skips no other.
        for (listener in listeners) {
            listener.onStateChanged(newStatus.toConnectionState(), step, failureReason)
        }
    }

    /**
     * Callback through which the protocol engines report their state back to this manager.
     */
    interface StatusCallback {
        fun onStatusChanged(
            code: Int,
            newStatus: ConnectionState,
            step: String = "",
            failureReason: String = ""
        )
    }

    private val engineListener = object : StatusCallback {
        // The code argument is dropped and force is left to updateStatus's default, so an engine's
        // DISCONNECTED during CONFIGURATION or RECONNECT is treated as unforced.
        override fun onStatusChanged(code: Int, newStatus: ConnectionState, step: String, failureReason: String) {
            updateStatus(newStatus, step, failureReason)
        }
    }
}
