/*
 * Chooses the protocol for an auto-connect. A stored user protocol wins outright; otherwise a
 * device protocol must exist, and then "automatic" is applied and returned.
 */
package app.vpn2

import app.error.ApiError
import app.error.AutoConnectRequest
import app.result2.AppResult
import vpnconfig.VpnConfigGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class ProtocolResolver(private val vpnConfigGateway: VpnConfigGateway): RequestHandler<AutoConnectRequest, ProtocolResolver.ProtocolResponse>() {

    data class ProtocolResponse(val protocol: String): RequestHandler.Result {

        override fun toString() = "Response(protocol=$protocol)"

    }

    override suspend fun handle(request: AutoConnectRequest): AppResult<ProtocolResponse> = resolve(request)

    protected suspend fun resolve(request: AutoConnectRequest): AppResult<ProtocolResponse> {

        val userProtocol = vpnConfigGateway.userProtocol().first()
        // The user protocol is returned as is; nothing is applied or saved on this path.
        if (userProtocol != null) {
            return createResult(ProtocolResponse(userProtocol))
        }

        val deviceProtocol = vpnConfigGateway.deviceProtocol().first()
        // Only the presence of a device protocol is checked; its value is never returned. Without
        // one, the request fails with a single ApiError.
        if (deviceProtocol == null) {
            return failure(listOf(ApiError(message = "no protocol")))
        }
        // Applied before the response is built, so the stored setting matches what the caller
        // receives.
        vpnConfigGateway.applyProtocol("automatic")
        return createResult(ProtocolResponse("automatic"))

    }

}
