package app.vpn2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import vpn.config.VpnConfigGateway

class ProtocolSelectionUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler() {

    data class Request(
        val selectedProtocol: String
    ) : Request2

    /**
     * The cast assumes callers pass this class's Request; any other Request2 throws
     * ClassCastException first.
     */
    override suspend fun handle(request: Request2): Result {
        return applyProtocolSelection(request as Request)
    }

    protected suspend fun applyProtocolSelection(request: Request): Result {
        vpnConfigGateway.applyProtocol(request.selectedProtocol)
        return createResult(AuthFailure())
    }
}
