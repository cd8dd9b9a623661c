package com.alrelin.veepnnew.vpncore.wireguard

import android.content.Context
import app.keyed.ConfigStore
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import keyed.CancelFlowNavigator

/**
 * The WireGuard tunnels: saves each tunnel's config in [configStore] and brings it up or down
 * through the backend chosen at start ([setBackend]). [backendTunnel] is the last tunnel made.
 */
class TunnelManager(
    private val configStore: ConfigStore,
    private val context: Context,
    private val userKnobs: CancelFlowNavigator,
) {
    private var backend: Backend? = null

    var backendTunnel: ManagedTunnel? = null
        private set

    inner class ManagedTunnel(private val name: String, private val config: Config) : Tunnel {
        var state: Tunnel.State = Tunnel.State.DOWN
            private set

        override fun getName() = name

        override fun onStateChange(newState: Tunnel.State) {
            state = newState
        }

        fun setState(wanted: Tunnel.State): Tunnel.State =
            backend?.setState(this, wanted, config) ?: Tunnel.State.DOWN
    }

    fun setBackend(backend: Backend) {
        this.backend = backend
    }

    /** Takes down tunnels a previous run left up. */
    fun start() {
        backend?.runningTunnelNames?.forEach { name ->
            runCatching { backend?.setState(ManagedTunnel(name, configStore.getConfig(name)), Tunnel.State.DOWN, null) }
        }
    }

    fun createTunnel(name: String, config: Config): ManagedTunnel {
        configStore.putConfig(name, config)
        return ManagedTunnel(name, config).also { backendTunnel = it }
    }
}
