package app.user2

import api.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Header

/** The signed-in user's record: the user and the account's default settings ("default"). */
internal interface UserApi {
    @GET("v3/user/")
    suspend fun fetchUser(@Header("Authorization") auth: String): BaseResponse<UserData>
}
