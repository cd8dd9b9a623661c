/*
 * Passes the selected protocol string unchanged to the VPN config gateway. The result is always a
 * wrapped fresh AuthFailure unless the gateway call throws.
 */
package app.vpn2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import app.result2.AppResult
import vpnconfig.VpnConfigGateway

class ProtocolSelectionUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<ProtocolSelectionUseCase.Request, AuthFailure>() {

    data class Request(
        val selectedProtocol: String
    ) : RequestHandler.Request2

    override suspend fun handle(request: Request): AppResult<AuthFailure> {
        return applyProtocolSelection(request)
    }

    protected suspend fun applyProtocolSelection(request: Request): AppResult<AuthFailure> {
        vpnConfigGateway.applyProtocol(request.selectedProtocol)
        return createResult(AuthFailure())
    }
}
