package app.vpn2

import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.flow.first

class AppListHandler(private val gateway: VpnConfigGateway) : RequestHandler<AppListHandler.Request>() {

    data class Request(val type: Int) : RequestHandler.Request

    data class Response(val packageName: Set<String>?) : RequestHandler.Result

    override suspend fun handleRequest(request: Request): Result {

        // Type 0 returns the included packages; any other value returns the excluded ones.
        if (request.type == 0) {

            // first() reads one current value and does not follow later changes.
            return createResult(Response(gateway.observeIncludedPackages().first()))
        } else {
            return createResult(Response(gateway.observeExcludedPackages().first()))
        }
    }
}
