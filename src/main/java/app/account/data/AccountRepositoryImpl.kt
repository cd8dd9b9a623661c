/*
 * Performs registration, login, code and two-factor login, receipt submission and logout against
 * the server, and keeps saved credentials through CredentialsProvider. Most calls build a request
 * and stamp it with this device's app version, platform, time zone, name and id through
 * withDevice. They run it on the auth dispatcher's AuthApi and map the reply with toAuthToken into
 * an AppResult via mapResponseWithContext from ApiResultMapper. requestToken alone goes through
 * the main dispatcher's DeviceAuthApi; the remaining members read or write local credential and
 * user state.
 */
package app.account.data

import api.ApiResult
import api.ApiSuccess
import api.request.BundleItemRequestData
import api.request.DeviceAuthTvRequestData
import api.request.DeviceIdentityRequestData
import api.request.DeviceRequestData
import api.request.ForgotPasswordRequestData
import api.request.OtpRequestData
import api.request.TokenRequestData
import api.response.ApiResultMapper
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.domain.CredentialsProvider
import app.domain.DomainProvider
import app.foreground.AppUtils
import app.result2.AppResult
import app.task.AccountGateway
import app.task.AuthV3Response
import app.task.Token
import auth.AuthApi
import auth.DeviceAuthApi
import com.cyvilio.data.model.remote.response.LoginV3ResponseData
import app.user2.UserGateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import mapper.toAuthToken
import mapper.toSlotData
import request.LoginRequestData
import request.RegistrationRequestData

/**
 * The sign-in service through AuthApi (sign-in hosts) and DeviceAuthApi (main hosts); every
 * request carries this device's fields.
 */
class AccountRepositoryImpl(
    private val domainProvider: DomainProvider,
    private val credentialsProvider: CredentialsProvider,
    private val appUtils: AppUtils,
    private val deviceUtils: DeviceUtils,
    private val timeFormatter: TimeFormatter,
    private val userGateway: UserGateway,
) : ApiResultMapper(), AccountGateway {

    override val password: Flow<String?>
        get() = credentialsProvider.getPassword()

    override suspend fun register(email: String, password: String): AppResult<AuthV3Response> =
        auth { it.register(RegistrationRequestData().withDevice(email, password)) }

    override suspend fun login(email: String, password: String): AppResult<AuthV3Response> =
        auth { it.login(LoginRequestData().withDevice(email, password)) }

    override suspend fun registerWithGoogle(token: String): AppResult<AuthV3Response> =
        auth { it.registerWithGoogle(TokenRequestData(token).withDevice()) }

    /**
     * The request's token field is set with this. because the parameter of the same name shadows
     * it. The bundle is this app's package name.
     */
    override suspend fun submitReceipt(token: String, productId: String): AppResult<AuthV3Response> = auth {
        it.submitReceipt(BundleItemRequestData().withDevice().apply {
            this.token = token
            item = productId
            bundle = appUtils.getPackageName()
        })
    }

    /**
     * This request is filled in by hand rather than through withDevice. It carries the same device
     * fields, but the app version is sent as text.
     */
    override suspend fun exchangeCode(code: String): AppResult<AuthV3Response> = auth {
        it.deviceAuth(
            DeviceAuthTvRequestData(
                token = code,
                appVersion = appUtils.appVersion().toString(),
                platform = deviceUtils.platform(),
                platformVersion = deviceUtils.platformVersion(),
                timeZone = timeFormatter.getTimeZoneId(),
                deviceName = deviceUtils.deviceName(),
                udid = deviceUtils.udid()
            )
        )
    }

    override suspend fun loginWithCode(token: String, code: String): AppResult<AuthV3Response> =
        auth { it.loginOtp(OtpRequestData(token, code).withDevice()) }

    /**
     * Posts the email as a ForgotPasswordRequestData and returns the server's message, or an empty
     * string when the reply's message is null.
     */
    override suspend fun checkEmail(email: String): AppResult<String> = mapResponseWithContext(
        domainProvider.authDispatcher.executeRequest { api ->
            ApiSuccess((api as AuthApi).forgotPassword(ForgotPasswordRequestData(email)).data.message ?: "")
        }
    )

    /**
     * Unlike the other calls here, this one runs on the main dispatcher, and it maps the reply's
     * data with toSlotData.
     */
    override suspend fun requestToken(id: String, deviceModel: String): AppResult<Token> = mapResponseWithContext(
        domainProvider.mainDispatcher.executeRequest { api ->
            ApiSuccess((api as DeviceAuthApi).fetchDeviceAuthToken(DeviceIdentityRequestData(id, deviceModel)).data.toSlotData())
        }
    )

    override suspend fun submitToken(token: String) {
        credentialsProvider.setDeviceAuthToken(token)
    }

    override fun codeFlow(): Flow<String?> = credentialsProvider.getDeviceAuthToken()

    override suspend fun signOut(): AppResult<String> = mapResponseWithContext(
        domainProvider.authDispatcher.executeRequest { api -> ApiSuccess((api as AuthApi).logout()) }
    )

    /**
     * Only clears the stored session locally; no request is made.
     */
    override suspend fun sync() {
        credentialsProvider.clearSession()
    }

    override fun isRememberMeEnabled(): Flow<Boolean> = credentialsProvider.observeRememberMe()

    override suspend fun setRememberMeEnabled(enabled: Boolean) {
        credentialsProvider.setRememberMe(enabled)
    }

    override fun savedEmail(): Flow<String?> = credentialsProvider.getEmail()

    /**
     * This is null while there is no user.
     */
    override fun accountName(): Flow<String?> = userGateway.user.map { it?.email }

    override suspend fun saveCredentials(email: String, password: String) {
        credentialsProvider.setEmail(email)
        credentialsProvider.setPassword(password)
    }

    /**
     * Shared by the login-style calls. The api handed in is cast to AuthApi, the call's reply is
     * mapped with toAuthToken and wrapped in ApiSuccess, and mapResponseWithContext turns the
     * outcome into an AppResult.
     */
    private suspend fun auth(call: suspend (AuthApi) -> LoginV3ResponseData): AppResult<AuthV3Response> =
        mapResponseWithContext(
            domainProvider.authDispatcher.executeRequest { api -> ApiSuccess(call(api as AuthApi).toAuthToken()) }
        )

    /**
     * Returns the same request object, so it can be chained and built inline within a call.
     */
    private fun <T : DeviceRequestData> T.withDevice(): T = apply {
        appVersion = appUtils.appVersion()
        platform = deviceUtils.platform()
        platformVersion = deviceUtils.platformVersion()
        timeZone = timeFormatter.getTimeZoneId()
        deviceName = deviceUtils.deviceName()
        udid = deviceUtils.udid()
    }

    /**
     * Stamps the device fields first, then the email and password. this. is needed because the
     * parameters share the fields' names.
     */
    private fun <T : api.request.CredentialsRequestData> T.withDevice(email: String, password: String): T =
        withDevice().apply {
            this.email = email
            this.password = password
        }
}
