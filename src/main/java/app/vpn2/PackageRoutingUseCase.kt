package app.vpn2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class PackageRoutingUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler() {

    data class Request(
        val packageName: String,
        val type: Int
    ) : Request2

    /**
     * The cast assumes callers pass this class's Request; any other Request2 throws
     * ClassCastException before routing.
     */
    override suspend fun handle(request: Request2): Result {
        return applyPackageRouting(request as Request)
    }

    protected suspend fun applyPackageRouting(request: Request): Result {
        vpnConfigGateway.routePackage(request.packageName, request.type)
        return createResult(AuthFailure())
    }
}
