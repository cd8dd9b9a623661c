package autoconnect2

import app.error.ActionResult
import app.error.ApiError
import app.error.AutoConnectRequest
import app.location2.LocationGateway
import autoconnect.AutoConnectBase
import autoconnect.AutoConnectGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

class AutoConnectUseCase(
    private val autoConnectGateway: AutoConnectGateway,
    private val locationGateway: LocationGateway,
) : AutoConnectBase() {
    /**
     * The cast throws ClassCastException for any other request type.
     */
    override suspend fun run(request: RequestHandler.Request2): ActionResult =
        findAutoConnectLocation(request as AutoConnectRequest)

    protected suspend fun findAutoConnectLocation(request: AutoConnectRequest): ActionResult {
        // Falls back to the location gateway when no auto-connect location is stored
        var autoConnectLocation = autoConnectGateway.autoConnectLocation().first()
        if (autoConnectLocation == null) {
            // Order matters: stored choice, then primary, then fallback. Each read takes only the
            // first emitted value.
            autoConnectLocation = locationGateway.primaryLocation().first()
            if (autoConnectLocation == null) {
                autoConnectLocation = locationGateway.fallbackLocation().first()
            }
        }

        autoConnectLocation?.let {
            // A null from createResult also falls through to the not-found error.
            createResult(AutoConnectBase.AutoConnectResult(it))?.let { result -> return result }
        }

        // Reached when all three sources gave null or createResult returned null.
        return error(listOf(ApiError(message = "Auto-Connect Location is not found")))
    }
}
