/*
 * Declares the Retrofit suspend endpoints for registration, login, receipt submission, Google and
 * device sign-in, the OTP step, logout and password reset. The v3 sign-in and receipt calls all
 * return LoginV3ResponseData, so callers handle one result shape whichever route they took.
 */
package auth

import com.cyvilio.data.model.remote.response.LoginV3ResponseData
import retrofit2.http.Body
import retrofit2.http.POST
import api.BaseResponse
import password.ForgotPasswordResponse
import api.request.BundleItemRequestData
import api.request.DeviceAuthTvRequestData
import api.request.ForgotPasswordRequestData
import api.request.OtpRequestData
import request.LoginRequestData
import request.RegistrationRequestData
import api.request.TokenRequestData

interface AuthApi {
    @POST("v3/registration/")
    suspend fun register(@Body request: RegistrationRequestData): LoginV3ResponseData

    @POST("v3/login/")
    suspend fun login(@Body request: LoginRequestData): LoginV3ResponseData

    @POST("v3/receipt/")
    suspend fun submitReceipt(@Body request: BundleItemRequestData): LoginV3ResponseData

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not after the base
     * URL's own path as with the relative v3/ paths.
     */
    @POST("/v3/registration/google/")
    suspend fun registerWithGoogle(@Body request: TokenRequestData): LoginV3ResponseData

    @POST("/v3/device-auth/")
    suspend fun deviceAuth(@Body request: DeviceAuthTvRequestData): LoginV3ResponseData

    /** The two-factor step of a sign-in that the server held back (its token and the code). */
    @POST("v3/login/otp/")
    suspend fun loginOtp(@Body request: OtpRequestData): LoginV3ResponseData

    @POST("v3/logout/")
    suspend fun logout(): String

    /**
     * Unlike the v3 calls, this one answers with its data wrapped in BaseResponse.
     */
    @POST("auth/forgot-password/")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequestData): BaseResponse<ForgotPasswordResponse>
}
