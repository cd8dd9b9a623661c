package app.location

import app.error.AuthFailure
import locations.LocationGateway
import app.location2.LocationPermissions
import coroutine.request.RequestHandler
import vpnconfig.VpnConfigGateway

class ConnectUseCase(
    private val locationsGateway: LocationGateway,
    private val vpnConfigGateway: VpnConfigGateway
) : LocationPermissions() {

    /**
     * The cast throws ClassCastException for any Request2 that is not a Request.
     */
    override suspend fun handle(request: RequestHandler.Request2): Any { return run(request as Request) }

    protected override suspend fun run(request: Request): Any {
        val location = request.location
        // Region and type go to the VPN config before the location gateway records the location.
        vpnConfigGateway.setRegion(location.region)
        vpnConfigGateway.setType(location.type)
        locationsGateway.updateLocation(location)
        return createResult(AuthFailure())
    }
}
