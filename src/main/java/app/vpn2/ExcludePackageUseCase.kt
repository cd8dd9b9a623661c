/*
 * Forwards a package-exclusion request to the VPN config gateway: handle delegates to
 * excludePackage, which passes the package name and numeric type through unchanged.
 */
package app.vpn2

import app.error.AuthFailure
import app.result2.AppResult
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class ExcludePackageUseCase(
    private val vpnConfigGateway: VpnConfigGateway
) : RequestHandler<ExcludePackageUseCase.ExcludePackageRequest, AuthFailure>() {

    data class ExcludePackageRequest(
        val packageName: String,
        val type: Int
    ) : RequestHandler.Request2

    override suspend fun handle(request: ExcludePackageRequest): AppResult<AuthFailure> {
        return excludePackage(request)
    }

    /**
     * The gateway's return value is ignored, so unless the gateway throws, the result is always a
     * wrapped fresh AuthFailure.
     */
    protected suspend fun excludePackage(request: ExcludePackageRequest): AppResult<AuthFailure> {
        vpnConfigGateway.excludePackage(request.packageName, request.type)
        return createResult(AuthFailure())
    }
}
