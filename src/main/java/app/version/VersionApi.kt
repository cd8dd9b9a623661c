/*
 * Retrofit declaration that posts the app and platform versions and receives the latest version
 * wrapped in BaseResponse.
 */
package app.version

import api.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

internal interface VersionApi {

    @POST("api/v2/version/latest/")
    suspend fun fetchLatestVersion(
        @Body request: AppVersionRequestData
    ): BaseResponse<AppVersionData>

}
