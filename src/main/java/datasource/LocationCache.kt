package datasource

import app.location2.LocationCategoriesResponseData
import app.result2.AppResult

/** The location catalogue as the backend serves it. */
interface LocationCache {
    suspend fun fetchLocations(token: String): AppResult<LocationCategoriesResponseData>
}
