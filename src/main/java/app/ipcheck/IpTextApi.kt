/*
 * Retrofit endpoint that fetches the root path as a plain string.
 */
package app.ipcheck

import retrofit2.http.GET
import retrofit2.http.Headers

interface IpTextApi {
    @GET("/")

    @Headers("Content-Type: text/plain")
    suspend fun getPlainText(): String
}
