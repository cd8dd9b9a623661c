/*
 * Fetches the location categories for a token. executeRequest hands over the API object, which is
 * cast to LocationApi. The response's success flag picks ApiSuccess with its data or ApiError with
 * its errors, and mapResponse turns that into an AppResult.
 */
package remotesource

import api.ApiError
import api.ApiSuccess
import api.response.ApiResultMapper
import api2.LocationApi
import app.location2.LocationCategoriesResponseData
import app.result2.AppResult
import datasource.LocationCache
import network.rest.BaseRestDispatcher

/** Fetches the location catalogue through the location hosts' dispatcher. */
class LocationStore(private val dispatcher: BaseRestDispatcher) : ApiResultMapper(), LocationCache {

    override suspend fun fetchLocations(token: String): AppResult<LocationCategoriesResponseData> =
        mapResponse(
            dispatcher.executeRequest { api ->
                val response = (api as LocationApi).fetchLocation(token)
                // A failed response always becomes an ApiError with code 0 and the server's error
                // list; no HTTP status is carried here.
                if (response.success) ApiSuccess(response.data) else ApiError(0, response.errors)
            }
        )
}
