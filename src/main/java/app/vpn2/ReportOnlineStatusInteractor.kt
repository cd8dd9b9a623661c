/*
 * Sends an id and an online status code to the VPN config gateway and, once that call returns,
 * answers with a result wrapping a new AuthFailure.
 */
package app.vpn2

import app.error.AuthFailure
import app.result2.AppResult
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class ReportOnlineStatusInteractor(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<ReportOnlineStatusInteractor.Request, AuthFailure>() {
    protected override suspend fun handle(request: Request): AppResult<AuthFailure> {
        vpnConfigGateway.reportStatus(request.id, request.onlineStatus)
        // The result is built the same way for every request; an exception from reportStatus
        // propagates instead of reaching this line.
        return createResult(AuthFailure())
    }

    /**
     * Request data for reporting online status.
     */
    data class Request(
        val id: Int,
        val onlineStatus: Int
    ) : RequestHandler.Request
}
