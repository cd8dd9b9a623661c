/*
 * Declares the one endpoint ApcCloudClient calls: a JSON POST carrying the API key header,
 * returning the raw Response so status codes stay visible.
 */
package soltezo.client

import com.brarilia.renrero.solteZo.internal.data_models.RequestBaseModel
import com.brarilia.renrero.solteZo.internal.data_models.ResponseBaseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface ApcRetrofitApi {

    @POST("/files/v1/query")
    @Headers("Content-Type: application/json")
    suspend fun queryFiles(
        @Header("X-BRARILIA-APIKEY") apiKey: String,
        @Body requestModel: RequestBaseModel,
    ): Response<ResponseBaseModel>
}
