package fpc.cloud

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Posts a batch of detections; the API key travels as the X-BRARILIA-APIKEY header.
 */
interface FpcApi {
    @Headers("Content-Type: application/json")
    @POST("/api/v1/detection")
    suspend fun sendDetection(@Header("X-BRARILIA-APIKEY") apiKey: String, @Body data: FpcRequestData): Response<Any>;
}
