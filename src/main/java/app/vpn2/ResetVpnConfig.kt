package app.vpn2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler

class ResetVpnConfig(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<AutoConnectRequest, AuthFailure>() {
    override suspend fun execute(request: AutoConnectRequest): RequestHandler.Result {
        // The reset finishes before the result is created. No error path exists here.
        vpnConfigGateway.resetConfig()
        return createResult(AuthFailure())
    }
}
