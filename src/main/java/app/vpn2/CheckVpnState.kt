/*
 * Writes the request's boolean to the gateway's state and then answers success, without reading
 * any result from the gateway.
 */
package app.vpn2

import app.error.AuthFailure
import vpnconfig.VpnConfigGateway
import app.result2.AppResult
import coroutine.request.RequestHandler

class CheckVpnState(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<CheckVpnState.Request, AuthFailure>() {
    override suspend fun handle(request: Request): AppResult<AuthFailure> {
        vpnConfigGateway.setState(request.state)
        return createResult(AuthFailure())
    }

    data class Request(val state: Boolean) : RequestHandler.Request2
}
