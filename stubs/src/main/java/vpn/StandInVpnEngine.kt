package vpn

import android.net.VpnService
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState

/**
 * What the stand-ins for the native engines (OpenVPN's, Shadowsocks/V2Ray's) share: connect() (the
 * stop, as the app names it) reports DISCONNECTED; the engine is active once the user has given VPN
 * consent; [code] marks the engine's status reports.
 */
abstract class StandInVpnEngine(private val code: Int) : BaseVpnEngine() {

    override suspend fun connect() {
        cancelCoroutines()
        if (currentStatus != ConnectionState.DISCONNECTED) report(ConnectionState.DISCONNECTED, "stop")
    }

    override fun disconnect() {
        cancelCoroutines()
    }

    override fun onStatusChanged(vpnState: ConnectionState) {}

    override fun isActive(): Boolean = VpnService.prepare(context) == null

    protected fun report(state: ConnectionState, step: String, failureReason: String = "") {
        currentStatus = state
        notifyListener(code, state, "$logTag $step", failureReason)
    }
}
