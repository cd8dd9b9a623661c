/*
 * Retrofit suspend endpoints for account slot info and for requesting an account auth token; both
 * send the given value as the Authorization header.
 */
package account

import api.BaseResponse
import model.AccountInfo
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

internal interface AccountApi {
    @GET("api/v2/slot/info/")
    suspend fun getSlotInfo(
        @Header("Authorization") token: String
    ): BaseResponse<AccountInfo>

    @POST("api/account/account-auth-token/")
    suspend fun postAuthToken(
        @Header("Authorization") token: String
    ): BaseResponse<AccountAuthTokenResponseData>
}
