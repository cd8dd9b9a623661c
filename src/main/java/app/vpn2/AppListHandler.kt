package app.vpn2

import app.result2.AppResult
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.flow.first

class AppListHandler(private val gateway: VpnConfigGateway) :
    RequestHandler<AppListHandler.AppListRequest, AppListHandler.Response>() {

    data class AppListRequest(val type: Int) : RequestHandler.Request

    data class Response(val packageNames: Set<String>?) : RequestHandler.Result

    override suspend fun handle(request: AppListRequest): AppResult<Response> {

        // Type 0 (the listed apps bypass the tunnel) returns the excluded packages; any other
        // value (only the listed apps use it) returns the included ones, as the tunnel reads them.
        if (request.type == 0) {

            // first() reads one current value and does not follow later changes.
            return createResult(Response(gateway.excludedAppsFlow().first()))
        } else {
            return createResult(Response(gateway.includedAppsFlow().first()))
        }
    }
}
