package norberio

import app.servers.ProfileEntity
import app.servers.SealedConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import vpn.StandInVpnEngine

/**
 * Stand-in for the Shadowsocks/V2Ray engine (native, not here). A start with a profile that has a
 * host, port and password reports CONNECTING, then CONNECTED; otherwise DISCONNECTED with the
 * reason.
 */
class NorbeRioEngine : StandInVpnEngine(1002) {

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
}
