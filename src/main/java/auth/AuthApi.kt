package auth

import com.cyvilio.data.model.remote.response.LoginV3ResponseData
import f80.a_2
import f80.o_2
import api.BaseResponse
import password.ForgotPasswordResponse
import api.request.BundleItemRequestData
import api.request.DeviceAuthTvRequestData
import api.request.ForgotPasswordRequestData
import request.LoginRequestData
import request.RegistrationRequestData
import api.request.TokenRequestData

/**
 * register, login, submitReceipt, registerWithGoogle and deviceAuth all decode into
 * LoginV3ResponseData, so a change to that type affects every one of these calls.
 */
interface AuthApi {
    @o_2("v3/registration/")
    suspend fun register(@a_2 request: RegistrationRequestData): LoginV3ResponseData

    @o_2("v3/login/")
    suspend fun login(@a_2 request: LoginRequestData): LoginV3ResponseData

    @o_2("v3/receipt/")
    suspend fun submitReceipt(@a_2 request: BundleItemRequestData): LoginV3ResponseData

    @o_2("/v3/registration/google/")
    suspend fun registerWithGoogle(@a_2 request: TokenRequestData): LoginV3ResponseData

    @o_2("/v3/device-auth/")
    suspend fun deviceAuth(@a_2 request: DeviceAuthTvRequestData): LoginV3ResponseData

    /**
     * Takes no request body and returns the response as a plain String.
     */
    @o_2("v3/logout/")
    suspend fun logout(): String

    /**
     * Unlike the other calls, the result comes wrapped in BaseResponse.
     */
    @o_2("auth/forgot-password/")
    suspend fun forgotPassword(@a_2 body: ForgotPasswordRequestData): BaseResponse<ForgotPasswordResponse>
}
