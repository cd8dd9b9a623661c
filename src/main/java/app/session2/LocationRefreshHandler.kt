/*
 * Fetches a session's default settings and, on success, applies their protocol and location to the
 * VPN configuration before returning the settings wrapped in a SettingsResponse. execute and
 * onLocationRequest lead to the same path, and a failed fetch skips every gateway write and goes
 * straight to createError.
 */
package app.session2

import app.error.AutoConnectRequest
import app.location2.Location2
import app.location2.LocationDefaults
import app.location2.LocationGateway
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.user2.DefaultSettings
import app.user2.SettingsRequest
import app.user2.UserGateway
import errors.ErrorDispatcher
import token.TokenGateway
import vpnconfig.VpnConfigGateway

/**
 * Handler to get the location.
 *
 */
class LocationRefreshHandler(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher,
    private val userGateway: UserGateway,
    private val locationGateway: LocationGateway,
    private val vpnConfigGateway: VpnConfigGateway,
) : SettingsRequest(tokenGateway, errorDispatcher) {

    /**
     * The region, protocol and type reach vpnConfigGateway first; the location is then marked
     * optimal and given a connectedAt time, so the saved location carries both fields.
     */
    private suspend fun refreshLocation(protocol: String, location: Location2) {
        vpnConfigGateway.setRegion(location.region)
        vpnConfigGateway.applyDefaultProtocol(protocol)
        vpnConfigGateway.setType(location.type)
        location.isOptimalLocation = true
        location.connectedAt = LocationDefaults.now()
        locationGateway.saveLocation(location)
    }

    override suspend fun execute(
        request: AutoConnectRequest,
        sessionId: String,
    ): AppResult<SettingsResponse> {
        return onLocationRequest(request, sessionId)
    }

    /**
     * Implementation of the location response.
     */
    suspend fun onLocationRequest(request: AutoConnectRequest, sessionId: String): AppResult<SettingsResponse> {
        // Only the Success branch touches the VPN and location gateways; an ErrorResult passes its
        // errors on unchanged.
        return when (val result = userGateway.fetchSettings(sessionId)) {
            is Success -> onSettings(result.value)
            is ErrorResult -> createError(result.errors)
        }
    }

    /**
     * The response is built only after refreshLocation completes, so an exception thrown there
     * means no SettingsResponse is returned.
     */
    private suspend fun onSettings(settings: DefaultSettings): AppResult<SettingsResponse> {
        val protocol = settings.protocol
        val location = settings.location
        refreshLocation(protocol, location)
        return createResult(SettingsResponse(settings))
    }
}
