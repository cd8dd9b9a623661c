/*
 * Retrofit declarations for subscription endpoints, each taking its Authorization header value
 * from the caller.
 */
package app.subscription3

import api.BaseResponse
import app.query.ProductQuery
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SubscriptionApi {
    /**
     * Returns the raw Retrofit Response with no body, so callers judge success by the HTTP status.
     */
    @POST("v3/subscription/purchase/")
    suspend fun purchaseSubscription(
        @Header("Authorization") authorization: String,
        @Body query: ProductQuery
    ): Response<Unit>

    /**
     * The slot release and trial check both come back in BaseResponse with an untyped payload.
     */
    @POST("api/v2/slot/release/")
    suspend fun releaseSlot(
        @Header("Authorization") authorization: String
    ): BaseResponse<Any>

    @GET("api/v2/subscription/check-used-trial/")
    suspend fun checkUsedTrial(
        @Header("Authorization") authorization: String
    ): BaseResponse<Any>

}
