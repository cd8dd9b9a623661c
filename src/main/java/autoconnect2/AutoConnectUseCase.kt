/*
 * Picks the location to auto-connect to and wraps it in an AppResult, or returns a failure if none
 * is found. It tries the stored auto-connect location first, then the selected location, then the
 * optimal one. Each flow is read with first(), which suspends until that flow emits once.
 */
package autoconnect2

import app.autoconnect.AutoConnectBase
import app.autoconnect.AutoConnectGateway
import app.result2.AppResult
import app.error.AutoConnectRequest as EmptyParams
import app.error.ApiError
import app.location2.LocationGateway
import kotlinx.coroutines.flow.first

class AutoConnectUseCase(
    private val autoConnectGateway: AutoConnectGateway,
    private val locationGateway: LocationGateway,
) : AutoConnectBase() {
    override suspend fun handle(request: EmptyParams): AppResult<AutoConnectResult> =
        findAutoConnectLocation(request)

    protected suspend fun findAutoConnectLocation(request: EmptyParams): AppResult<AutoConnectResult> {
        // Falls back to the location gateway when no auto-connect location is stored
        var autoConnectLocation = autoConnectGateway.locationFlow().first()
        if (autoConnectLocation == null) {
            autoConnectLocation = locationGateway.selectedLocation.first()
            if (autoConnectLocation == null) {
                autoConnectLocation = locationGateway.getOptimalLocationFlow().first()
            }
        }

        // The first non-null source wins: with no stored location but a selected one, the selected
        // location is returned and the optimal-location flow is never collected.
        autoConnectLocation?.let {
            return createResult(AutoConnectResult(it))
        }

        // Reached when all three sources gave null.
        return failure(listOf(ApiError(message = "Auto-Connect Location is not found")))
    }
}
