package interactors

import app.manager.VpnManager
import app.result2.AppResult
import app.result2.Completed
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import coroutine.request.RequestHandler

/**
 * Takes the tunnel down. A stop the user asked for (the Disconnect action, the main button) also
 * ends a session that is still being set up, so the state shows DISCONNECTED at once; the stop
 * before a reconnect or between the fallback's attempts leaves the session and the state to the
 * tunnel.
 */
class StopVpnInteractor(
    private val vpnManager: VpnManager
) : RequestHandler<StopVpnInteractor.Params, Completed>() {

    data class Params(val userInitiated: Boolean)

    override suspend fun handle(request: Params): AppResult<Completed> {
        if (request.userInitiated) vpnManager.setConnecting(false)
        vpnManager.stop()
        if (request.userInitiated) {
            vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, force = true)
        }
        return success(Completed())
    }

    companion object {
        private const val TAG = "StopVpnInteractor"
    }
}
