/*
 * Handles an auto-connect request by suspending in the gateway's awaitConnected, then wrapping a
 * new AuthFailure with createResult; the request is not read.
 */
package app.location

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.location2.LocationGateway
import app.location2.LocationObserver
import app.result2.AppResult

class ConnectionLocationLoader(private val locations: LocationGateway) :
    LocationObserver() {

    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> {
        locations.awaitConnected()

        return createResult(AuthFailure())
    }
}
