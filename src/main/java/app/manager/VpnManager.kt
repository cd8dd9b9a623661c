package app.manager

import app.servers.SealedConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import listener.StateChangeListener
import unnamed.ConnectionStatus

/**
 * The tunnel: starts a config on its protocol's engine, stops it, and tells listeners each state
 * change. Implemented by app.vpn3.VpnManager2.
 */
interface VpnManager {
    suspend fun start(config: SealedConfig?)

    suspend fun stop()

    fun setConnecting(value: Boolean)

    fun isConnecting(): Boolean

    fun updateStatus(newStatus: ConnectionState, step: String = "", failureReason: String = "", force: Boolean = false)

    fun getState(): ConnectionStatus

    fun getProfileId(): String

    fun addListener(onStateChangeListener: StateChangeListener)

    fun removeListener(onStateChangeListener: StateChangeListener)
}
