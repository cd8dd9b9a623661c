/*
 * Answers a request with the location categories taken from the first value of the gateway's
 * categories flow, wrapped in Found.
 */
package app.location

import app.location2.LocationGateway
import app.location2.LocationProvider
import app.result2.AppResult
import kotlinx.coroutines.flow.first

class LocationsLoader(private val locations: LocationGateway):
    LocationProvider() {

    override suspend fun handle(
        request: Request
    ): AppResult<Found> {

        // A null first value returns createError with an empty list.
        val categories = locations.categories().first()
            ?: return createError(emptyList())

        return createResult(Found(categories))
    }
}
