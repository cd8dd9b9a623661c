package norberio

import android.net.VpnService
import app.servers.ProfileEntity
import app.servers.SealedConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import vpn.BaseVpnEngine

/**
 * Stand-in for the Shadowsocks/V2Ray engine (native, not here). A start with a profile that has a
 * host, port and password reports CONNECTING, then CONNECTED; otherwise DISCONNECTED with the
 * reason. connect() (the stop, as the app names it) reports DISCONNECTED.
 */
class NorbeRioEngine : BaseVpnEngine() {

    override suspend fun startCoroutines(config: SealedConfig) {
        super.startCoroutines(config)
        val profile = config as ProfileEntity
        report(ConnectionState.CONNECTING, "connect ${profile.host}")
        if (profile.host.isEmpty() || profile.port <= 0 || profile.password.isEmpty()) {
            report(ConnectionState.DISCONNECTED, "connect", "no server")
        } else {
            report(ConnectionState.CONNECTED, "connect ${profile.host}:${profile.port}")
        }
    }

    override suspend fun connect() {
        cancelCoroutines()
        if (currentStatus != ConnectionState.DISCONNECTED) report(ConnectionState.DISCONNECTED, "stop")
    }

    override fun disconnect() {
        cancelCoroutines()
    }

    override fun onStatusChanged(vpnState: ConnectionState) {}

    override fun isActive(): Boolean = VpnService.prepare(context) == null

    private fun report(state: ConnectionState, step: String, failureReason: String = "") {
        currentStatus = state
        notifyListener(1002, state, "$logTag $step", failureReason)
    }
}
