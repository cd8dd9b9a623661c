/*
 * Declares the suspending Retrofit endpoints that post the AppsFlyer and Firebase identifier
 * payloads. Each returns a BaseResponse wrapping ParamsResponse.
 */
package analytics2

import api.BaseResponse
import app.analytics.params.AnalyticAppsflyerParameterData
import app.analytics.params.FirebaseParameterData
import app.analytics.params.ParamsResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ParameterApi {

    @POST("api/analytic/apps-flyer-parameter/")
    suspend fun sendAppsFlyerParams(
        @Body params: AnalyticAppsflyerParameterData
    ): BaseResponse<ParamsResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, while the AppsFlyer
     * path resolves against the base URL.
     */
    @POST("/api/analytic/firebase-parameter/")
    suspend fun sendFirebaseParams(
        @Body params: FirebaseParameterData
    ): BaseResponse<ParamsResponse>

}
