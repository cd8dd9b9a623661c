package com.alrelin.veepnnew.vpncore.ovpn

import android.net.VpnService
import app.servers.RemoteProfile
import app.servers.SealedConfig
import vpn.BaseVpnEngine

/**
 * Stand-in for the OpenVPN core's connection (the native OpenVPN engine is not here). A start
 * with a profile that has a config, credentials and a server domain reports CONNECTING, then
 * CONNECTED; otherwise DISCONNECTED with the reason. connect() (the stop, as the app names it)
 * reports DISCONNECTED.
 */
class VpnConnectionManager : BaseVpnEngine() {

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
        notifyListener(1000, state, "$logTag $step", failureReason)
    }
}
