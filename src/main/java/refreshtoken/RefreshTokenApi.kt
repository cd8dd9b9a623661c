/*
 * Declares one Retrofit call that POSTs refresh request data to the token endpoint with an
 * Authorization header.
 */
package refreshtoken

import model.TokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RefreshTokenApi {

    /**
     * The result is the full Response, so callers check the HTTP status themselves instead of
     * Retrofit throwing on error codes.
     */
    @POST("v3/token/")
    suspend fun refreshToken(
        @Header("Authorization") authorization: String,
        @Body data: RefreshTokenRequestData
    ): Response<TokenResponse>

}
