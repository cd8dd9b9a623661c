package app.vpn2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class ExcludePackageUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler() {

    data class Request(
        val packageName: String,
        val type: Int
    ) : Request2

    /**
     * The cast assumes callers pass this class's Request; any other Request2 throws
     * ClassCastException before excluding.
     */
    override suspend fun handle(request: Request2): Result {
        return excludePackage(request as Request)
    }

    protected suspend fun excludePackage(request: Request): Result {
        vpnConfigGateway.excludePackage(request.packageName, request.type)
        return createResult(AuthFailure())
    }
}
