/*
 * Forwards a package-routing request to the VPN config gateway: handle delegates to
 * applyPackageRouting, which passes the package name and numeric type through unchanged.
 */
package app.vpn2

import app.error.AuthFailure
import app.result2.AppResult
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class PackageRoutingUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<PackageRoutingUseCase.PackageRoutingRequest, AuthFailure>() {

    data class PackageRoutingRequest(
        val packageName: String,
        val type: Int
    ) : RequestHandler.Request2

    override suspend fun handle(request: PackageRoutingRequest): AppResult<AuthFailure> {
        return applyPackageRouting(request)
    }

    /**
     * The gateway's return value is ignored, so unless it throws, the result is always a wrapped
     * fresh AuthFailure.
     */
    protected suspend fun applyPackageRouting(request: PackageRoutingRequest): AppResult<AuthFailure> {
        vpnConfigGateway.routePackage(request.packageName, request.type)
        return createResult(AuthFailure())
    }
}
