package app.vpn2

import app.error.AutoConnectRequest
import app.result2.AppResult
import app.vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class ProtocolResolver(private val vpnConfigGateway: VpnConfigGateway): RequestHandler() {

    data class ProtocolResponse(val protocol: String): Result {

        override fun toString() = "Response(protocol=$protocol)"

    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun handle(request: Request2): AppResult = resolve(request as AutoConnectRequest)

    /**
     * A stored user protocol always wins. Otherwise the device protocol's presence, not its value,
     * decides the outcome.
     */
    protected suspend fun resolve(request: AutoConnectRequest): AppResult {

        val userProtocol = vpnConfigGateway.userProtocol().first()
        if (userProtocol != null) {
            return createResult(ProtocolResponse(userProtocol))
        }

        val deviceProtocol = vpnConfigGateway.deviceProtocol().first()
        // With no device protocol, nothing is saved and an error is returned.
        if (deviceProtocol == null) {
            return error()
        }
        // "automatic" is saved before it is returned.
        vpnConfigGateway.saveProtocol("automatic")
        return createResult(ProtocolResponse("automatic"))

    }

}
