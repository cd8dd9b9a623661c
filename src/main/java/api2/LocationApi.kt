/*
 * Retrofit endpoint that GETs location categories, taking the Authorization header value from the
 * caller.
 */
package api2

import api.BaseResponse
import app.location2.LocationCategoriesResponseData
import retrofit2.http.GET
import retrofit2.http.Header

interface LocationApi {
	@GET("api/v2/location/")
	suspend fun fetchLocation(
		@Header("Authorization") auth:String,
	): BaseResponse<LocationCategoriesResponseData>
}
