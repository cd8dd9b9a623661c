/*
 * Calls the gateway's clearStore for an auto-connect request and then answers success. The
 * incoming request's contents are not read.
 */
package app.vpn2

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler

class ResetVpnConfig(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<AutoConnectRequest, AuthFailure>() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> {
        vpnConfigGateway.clearStore()
        return createResult(AuthFailure())
    }
}
