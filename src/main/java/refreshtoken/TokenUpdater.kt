/*
 * Hands out bearer tokens and refreshes them when the stored one can't be used. refreshTokenAsync
 * runs on one dedicated thread under a mutex. It first returns the stored token if the validator
 * accepts it. Otherwise it asks RefreshTokenContext for a new pair through updateToken.
 * updateToken turns API failures into app-level errors, and on success saves both tokens in
 * normalized form. Token observers get the store's flow wrapped so that each non-null value is
 * normalized before it reaches them.
 */
package refreshtoken

import api.ApiError as ApiFailure
import api.ApiResult
import api.ApiSuccess
import api.response.ApiResultMapper
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.error.ApiError
import app.errormap.ErrorMapper
import app.foreground.AppUtils
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import errorcodes.ErrorCodeHolder
import client.ErrorCodes
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import auth.AuthState
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import token.TokenGateway
import token.TokenInfo
import token.TokenValidator
import tokenstore.TokenRepositoryApi
import tokenstore.TokenRepositoryStore
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit

internal class TokenUpdater : ApiResultMapper, TokenGateway {
    private val repositoryStore: TokenRepositoryStore
    private val repositoryApi: TokenRepositoryApi
    private val timeUtilsProvider: TimeFormatter
    private val appUtilsProvider: AppUtils
    private val tokenValidator: TokenValidator
    private val tokenSynchronizer: RefreshTokenContext
    private val deviceUtilsProvider: DeviceUtils
    private val refreshIntervalMillis: Long
    /**
     * Stays 0 until the first successful refresh, then holds wall-clock milliseconds.
     */
    private var lastRefreshTime: Long = 0

    // Single-threaded context on which token refreshes run
    private val refreshDispatcher = newSingleThreadContext("TokenUpdater")

    /**
     * Serializes refreshes. A caller waiting here re-reads the store once it gets the lock, so it
     * can reuse a token that the previous holder just saved.
     */
    private val mutex = Mutex()

    override val tokenFlow: Flow<String?>
        get() = repositoryStore.tokenFlow

    /**
     * tokenMaxAge is used only when building the default validator, so passing a validator makes
     * it irrelevant. The default interval is 10 minutes, i.e. 600000 ms. The default synchronizer
     * wraps the same repositoryApi.
     */
    constructor(
        repositoryStore: TokenRepositoryStore,
        repositoryApi: TokenRepositoryApi,
        appUtilsProvider: AppUtils,
        deviceUtilsProvider: DeviceUtils,
        timeUtilsProvider: TimeFormatter,
        tokenMaxAge: Long = 72L,
        refreshIntervalMillis: Long = 10.minutes.toLong(DurationUnit.MILLISECONDS),
        tokenValidator: TokenValidator = TokenValidator(
            tokenMaxAge = tokenMaxAge,
            bearerToken = "Bearer "
        ),
        tokenSynchronizer: RefreshTokenContext = RefreshTokenContext(repositoryApi),
    ) {
        this.repositoryStore = repositoryStore
        this.repositoryApi = repositoryApi
        this.appUtilsProvider = appUtilsProvider
        this.deviceUtilsProvider = deviceUtilsProvider
        this.timeUtilsProvider = timeUtilsProvider
        this.refreshIntervalMillis = refreshIntervalMillis
        this.tokenValidator = tokenValidator
        this.tokenSynchronizer = tokenSynchronizer
    }


    /**
     * A stored token counts as usable only if it is non-null and valid, and no refresh is in
     * flight. While isRefreshing is true, even a valid token is refused.
     */
    private fun isTokenUsable(token: String?): Boolean {
        return token != null && tokenValidator.isValid(token) && !tokenSynchronizer.isRefreshing
    }

    /**
     * Device, time-zone and app details are read fresh from the providers on each call.
     */
    private fun createRefreshRequest(): RefreshTokenRequestData {
        return RefreshTokenRequestData().apply {
            deviceName = deviceUtilsProvider.deviceName()
            timeZone = timeUtilsProvider.getTimeZoneId()
            platform = deviceUtilsProvider.platform()
            platformVersion = deviceUtilsProvider.platformVersion()
            appVersion = appUtilsProvider.appVersion()
            udid = deviceUtilsProvider.udid()
        }
    }


    private suspend fun updateToken(token: String): AppResult<TokenInfo> {
        // Create the refresh token request data
        val request: RefreshTokenRequestData = createRefreshRequest()
        val response: ApiResult<TokenInfo> =
            tokenSynchronizer.refresh(token, request)

        // Both branches produce an AppResult, so callers never see the raw ApiResult.
        return when (response) {
            is ApiFailure -> {
                // A failure carrying the token error code collapses into a single unknown-status
                // error. Any other failure keeps each error, translated one by one.
                val errors = if (response.code == ErrorCodeHolder.TOKEN.code) {
                    listOf(ApiError(status = ErrorCodes.codeUnknown()))
                } else {
                    response.errors.map { ErrorMapper.toApiError(it) }
                }
                ErrorResult(errors = errors)
            }

            is ApiSuccess<TokenInfo> -> {
                // The time is recorded and both tokens are stored before returning. The returned
                // TokenInfo still holds the values as received, not the normalized ones.
                recordRefreshTime()
                val response: TokenInfo = response.value
                val accessToken = tokenValidator.normalize(response.accessToken)
                saveAccessToken(accessToken)
                val refreshToken = tokenValidator.normalize(response.refreshToken)
                saveRefreshToken(refreshToken)
                Success(value = response)
            }
        }

    }

    private fun recordRefreshTime() {
        lastRefreshTime = System.currentTimeMillis()
    }

    override suspend fun refreshTokenAsync(
        accessToken: String
    ): AppResult<String> = coroutineScope {
        // Running on the single-thread dispatcher and also holding the mutex keeps the
        // read-check-refresh sequence from interleaving with another call.
        return@coroutineScope withContext(refreshDispatcher) {
            mutex.withLock {
                // Prefer token from storage first
                val mutableToken = repositoryStore.latestToken().first()
                if (isTokenUsable(mutableToken)) {
                    // The non-null assertion holds because isTokenUsable already rejected null.
                    return@withContext Success(value = tokenValidator.normalize(mutableToken!!))
                }

                // The accessToken argument is used only when the stored token is unusable. A
                // success yields the normalized new access token, and a failure passes on its
                // error list.
                when (val result = updateToken(accessToken)) {
                    is Success -> Success(value = tokenValidator.normalize(result.value.accessToken))
                    is ErrorResult -> ErrorResult(result.errors)
                }
            }
        }
    }

    /**
     * Storing the normalized form keeps stored values consistent with what refreshTokenAsync
     * returns.
     */
    override suspend fun saveAccessToken(token: String) {
        val normalized = tokenValidator.normalize(token)
        repositoryStore.saveAccessToken(accessToken = normalized)
    }

    override suspend fun saveRefreshToken(token: String) {
        val normalized = tokenValidator.normalize(token)
        repositoryStore.saveRefreshToken(token = normalized)
    }

    override suspend fun clearTokens() {
        repositoryStore.clear()
    }

    override suspend fun saveUserName(userName: String?) {
        repositoryStore.saveUserName(userName = userName)
    }

    /**
     * Each stored user name, such as the VALID or EXPIRED marker, is turned into an AuthState.
     */
    override fun authStateFlow(): Flow<AuthState> = repositoryStore.userName().map { AuthState.of(it) }

    override suspend fun observeTokens(): Flow<String?> {
        return TokenUpdaterFlow(repositoryStore.observeTokens(), this)
    }


    /**
     * Collection is lazy: nothing upstream runs until collect is called, and each collection
     * starts a fresh upstream collection.
     */
    internal class TokenUpdaterFlow(
        private val upstream: Flow<String?>,
        private val updater: TokenUpdater
    ) : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            // Intercept each emission and normalize non-null tokens
            val nestedCollector = TokenUpdaterFlowCollector(collector, updater)
            upstream.collect(nestedCollector)
        }
    }


    internal class TokenUpdaterFlowCollector(
        private val collector: FlowCollector<String?>,
        private val updater: TokenUpdater
    ) : FlowCollector<String?> {
        /**
         * A null value skips normalize, and the elvis falls back to the same null, so nulls pass
         * through unchanged.
         */
        override suspend fun emit(value: String?) {
            // Normalize non-null token strings; keep null as-is
            val tokenEmittedNormalized = value
                ?.let { updater.tokenValidator.normalize(it) }
                ?: value
            collector.emit(tokenEmittedNormalized)
        }
    }
}
