/*
 * Copies the request location's region and type into the VPN config gateway, then passes the whole
 * location to the locations gateway.
 */
package app.location

import app.error.AuthFailure
import app.location2.LocationGateway
import app.result2.AppResult
import app.location2.LocationPermissions
import vpnconfig.VpnConfigGateway

class ConnectUseCase(
    private val locationsGateway: LocationGateway,
    private val vpnConfigGateway: VpnConfigGateway
) : LocationPermissions() {

    override suspend fun handle(request: Params): AppResult<AuthFailure> {
        val location = request.location
        vpnConfigGateway.setRegion(location.region)
        vpnConfigGateway.setType(location.type)
        locationsGateway.updateLocation(location)
        // Every call that gets this far builds the same result around a new AuthFailure, and
        // nothing returned by the gateway calls feeds into it.
        return createResult(AuthFailure())
    }
}
