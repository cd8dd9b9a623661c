/*
 * Retrofit endpoint that reads the /json path into an IpLocation.
 */
package app.ipcheck

import app.geo.IpLocation
import retrofit2.http.GET

interface IpJsonApi {
    @GET("/json")
    suspend fun getJson(): IpLocation
}
