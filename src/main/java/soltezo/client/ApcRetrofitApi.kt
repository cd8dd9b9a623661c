package soltezo.client

import com.brarilia.renrero.solteZo.internal.data_models.RequestBaseModel
import com.brarilia.renrero.solteZo.internal.data_models.ResponseBaseModel
import http.HttpResponse
import httpapi.BodyParam
import httpapi.Header
import httpapi.Headers
import httpapi.PostRequest

interface ApcRetrofitApi {

    /**
     * The API key travels per call in a header, so the client is not tied to one key.
     */
    @PostRequest("/files/v1/query")
    @Headers("Content-Type: application/json")
    suspend fun queryFiles(
        @Header("X-BRARILIA-APIKEY") apiKey: String,
        @BodyParam requestModel: RequestBaseModel,
    ): HttpResponse<ResponseBaseModel>
}
