package com.alrelin.veepnnew.vpncore.ovpn

import app.servers.RemoteProfile
import app.servers.SealedConfig
import vpn.StandInVpnEngine

/**
 * Stand-in for the OpenVPN core's connection (the native OpenVPN engine is not here). A start
 * with a profile that has a config, credentials and a server domain reports CONNECTING, then
 * CONNECTED; otherwise DISCONNECTED with the reason.
 */
class VpnConnectionManager : StandInVpnEngine(1000) {

    override suspend fun startCoroutines(config: SealedConfig) {
        super.startCoroutines(config)
        val profile = config as RemoteProfile
        report(ConnectionState.CONNECTING, "connect ${profile.domains.firstOrNull()}")
        when {
            profile.commands.isEmpty() -> report(ConnectionState.DISCONNECTED, "connect", "AUTH_FAILED no config")
            profile.username.isEmpty() -> report(ConnectionState.DISCONNECTED, "connect", "AUTH_FAILED no credentials")
            profile.domains.none { it.isNotEmpty() } -> report(ConnectionState.DISCONNECTED, "connect", "no server")
            else -> report(ConnectionState.CONNECTED, "connect ${profile.domains.first()}")
        }
    }
}
