/*
 * Runs a TV sign-in screen with two routes: typing an email and password, or scanning a QR bitmap
 * built from the gateway's code flow, which is also shown as dashed text. Typed input lives in
 * three state flows. submitLogin snapshots them and launches the sign-in interactor, whose outcome
 * goes out as a SignInStatus through a channel. An error listener added in init and removed in
 * onCleared turns token errors into a token refresh plus a Boolean on statusFlow. Success and
 * failure paths also send analytics events to two providers.
 */
package com.cyvilio.presentation.tv.signin

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.auth.AuthFlowInteractor
import app.auth.LoginUseCase
import app.auth.TvAuthInteractor
import app.base.BaseViewModel
import errorcodes.ErrorCodeHolder
import app.config.isProduction
import app.device.AppSession
import errors.ErrorDispatcher
import app.error.ApiError
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.errors.ErrorMapper
import app.task.AccountGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SignInViewModel(
    private val deviceAuthTokenInteractor: LoginUseCase,
    private val deviceAuthInteractor: TvAuthInteractor,
    private val commonUtilsProvider: AppSession,
    private val signInInteractor: AuthFlowInteractor,
    private val accountGateway: AccountGateway
) : BaseViewModel() {

    /**
     * Filled by setEmail or by loadSavedCredentials. submitLogin reads the value current at the
     * moment of the click.
     */
    private val _emailState = MutableStateFlow("")
    val emailState: StateFlow<String> get() = _emailState

    private val _passwordState = MutableStateFlow("")
    val passwordState: StateFlow<String> get() = _passwordState

    private val _rememberMeState = MutableStateFlow(false)
    val rememberMeState: StateFlow<Boolean> get() = _rememberMeState

    /**
     * Unbuffered rendezvous channel. trySend only delivers when a collector of statusFlow is
     * already waiting; otherwise the value is dropped.
     */
    private val statusChannel = Channel<Boolean>()

    val statusFlow = statusChannel.receiveAsFlow()

    /**
     * Success carries null errors; failure carries the interactor's error list unchanged.
     */
    data class SignInStatus(
        val success: Boolean,
        val errors: List<ApiError>?
    )

    private val signInStatusChannel = Channel<SignInStatus>()
    val signInStatusFlow = signInStatusChannel.receiveAsFlow()

    /**
     * A null or empty code gives null. Any other code is embedded in a URL and rendered as a
     * bitmap. Eager sharing starts collecting at construction, and the value stays null until the
     * first code maps.
     */
    val qrCodeState: StateFlow<Bitmap?> = accountGateway.codeFlow().map {
        if (!it.isNullOrEmpty()) {
            val url = "https://service.example/qr-code/$it/"
            commonUtilsProvider.createQrBitmapSafely(url)
        } else {
            null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Receives Unit each time the QR interactor succeeds.
     */
    private val errorChannel = Channel<Unit>()
    val errorFlow = errorChannel.receiveAsFlow()

    // Reacts to token errors reported through the error dispatcher.
    private val deviceAuthCallback =
        object : ErrorDispatcher.ErrorListener {
            // Errors are checked one by one in list order, so a list holding both token statuses
            // emits false and then true. Other statuses are ignored.
            override fun onErrors(errors: List<ApiError>) {
                if (errors.isNotEmpty()) {
                    errors.forEach { error ->
                        when {
                            error.status == ErrorCodeHolder.UNAUTHORIZED_TOKEN_ERROR -> {
                                // The refresh only launches a coroutine, so false is sent before
                                // the token request runs.
                                refreshDeviceAuthToken()
                                statusChannel.trySend(false)
                            }

                            error.status == ErrorCodeHolder.OBSOLETE_TOKEN_ERROR -> {
                                statusChannel.trySend(true)
                            }
                        }
                    }
                }
            }
        }

    // A new shared flow is created on every access.
    val formattedTextFlow
        get() = accountGateway.codeFlow().map {
            // A replay of 1 hands the latest grouped code to subscribers that arrive late.
            commonUtilsProvider.groupWithDashes(it)
        }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    init {
        // Must be paired with the removal in onCleared so the listener stops firing after this
        // view model is cleared.
        settingsStore.addErrorListener(deviceAuthCallback)
        // Launches a coroutine, so the saved values may arrive after init returns.
        loadSavedCredentials()
        logScreenShown()
    }

    override fun onCleared() {
        settingsStore.removeErrorListener(deviceAuthCallback)
        super.onCleared()
    }

    private fun loadSavedCredentials() {
        viewModelScope.launch {
            // first() reads the current stored flag once. When it is false, all three fields keep
            // their defaults.
            val isRemember = accountGateway.isRememberMeEnabled().first()
            if (!isRemember) return@launch
            // A missing saved value becomes an empty string, keeping the state non-null.
            _emailState.value = accountGateway.savedEmail().first() ?: ""
            _passwordState.value = accountGateway.password.first() ?: ""
            _rememberMeState.value = true
        }
    }

    private suspend fun fetchDeviceAuthToken() {
        showProgress()
        // Pauses 400 ms between showing progress and sending the request.
        delay(400L)
        deviceAuthTokenInteractor.execute(AutoConnectRequest())
            .await()
            .onSuccessOrFailure(
                success = { hideProgress() },
                failure = { hideProgress() }
            )
    }

    private suspend fun fetchQrCode() {
        deviceAuthInteractor.execute(AutoConnectRequest())
            .await()
            .onSuccessOrFailure(
                success = {
                    logLoginSucceeded("method qr")
                    errorChannel.trySend(Unit)
                },
                failure = {
                    if (it.isNotEmpty() && it[0].status != ErrorCodeHolder.PHONE_FORMAT_ERROR) {
                        logLoginFailed(
                            ErrorMapper.mapErrorToMessage(it[0]),
                            "method qr"
                        )
                    }
                }
            )
    }

    private fun logLoginClicked() {
        // One click is reported twice, under different event names, to two providers.
        themeRepository.analytics().trackWithProperty(
            "Login button clicked",
            "placement",
            "log in screen",
            *arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.analytics().track("log_in_clicked", *arrayOf(AnalyticsProvider.KINESIS))
    }

    private suspend fun signIn(email: String, password: String, rememberMe: Boolean) {
        signInInteractor
            .execute(AuthFlowInteractor.SignInRequest(email, password, rememberMe))
            .await()
            .onSuccessOrFailure(
                success = {
                    hideProgress()
                    logLoginSucceeded("method numbers")
                    signInStatusChannel.trySend(SignInStatus(true, null))
                },
                failure = { errors ->
                    hideProgress()
                    logLoginFailed(
                        if (email.trim().isEmpty() && password.trim().isEmpty()) {
                            "local" to "email and password are empty"
                        } else {
                            ErrorMapper.mapErrorToMessage(errors[0])
                        },
                        "method numbers"
                    )
                    signInStatusChannel.trySend(SignInStatus(false, errors))
                }
            )
    }

    fun refreshQrCode() {
        // Runs on an IO view allowing at most 10 parallel tasks. Each call launches its own fetch.
        viewModelScope.launch(Dispatchers.IO.limitedParallelism(10)) {
            fetchQrCode()
        }
    }

    fun logForgotPasswordClicked() {
        themeRepository.analytics().track("forgot_password_clicked", *arrayOf(AnalyticsProvider.KINESIS))
    }

    fun logQrRefreshClicked() {
        themeRepository.analytics().track("generate_new_qr_code_clicked", *arrayOf(AnalyticsProvider.KINESIS))
    }

    fun setEmail(email: String) {
        _emailState.value = email
    }

    fun setPassword(password: String) {
        _passwordState.value = password
    }

    fun setRememberMe(rememberMe: Boolean) {
        // The preference is stored first, so the state changes only after the write returns.
        viewModelScope.launch {
            accountGateway.setRememberMeEnabled(rememberMe)
            _rememberMeState.tryEmit(rememberMe)
        }
    }

    fun logScreenShown() {
        themeRepository.analytics().track("Log In screen shown", *arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.analytics().track("log_in_screen_shown", *arrayOf(AnalyticsProvider.KINESIS))
    }

    fun logLoginFailed(reason: Pair<String, String>, method: String) {
        (if (isProduction("amazonStore")) {
            arrayOf(AnalyticsProvider.AMPLITUDE)
        } else {
            arrayOf(AnalyticsProvider.AMPLITUDE)
        }).also {
            // The first event gets reason.second plus the method. The second event gets
            // reason.second as the failed reason and reason.first as the failed type.
            themeRepository.analytics().trackEventWithProperties("Log In failed", mapOf("reason" to reason.second, "method" to method), *it)
            themeRepository.analytics().trackEventWithProperties(
                "log_in_failed",
                mapOf("event_properties__failed_reason" to reason.second, "event_properties__failed_type" to reason.first),
                *arrayOf(AnalyticsProvider.KINESIS)
            )
        }
    }

    fun logLoginSucceeded(method: String) {
        themeRepository.analytics().trackWithProperty("Login succeeded", "method", method, *arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.analytics().track("log_in_succeeded", *arrayOf(AnalyticsProvider.KINESIS))
    }

    fun submitLogin() {
        // Progress and the click event happen synchronously. The fields are captured before
        // launching, so edits made during the request do not change what is sent.
        showProgress()
        logLoginClicked()
        val email = _emailState.value
        val password = _passwordState.value
        val rememberMe = _rememberMeState.value
        viewModelScope.launch(scopeContext) {
            signIn(email, password, rememberMe)
        }
    }

    fun refreshDeviceAuthToken() {
        // Each call starts an independent fetch. Overlapping token errors can therefore run
        // several refreshes, each showing and hiding progress.
        viewModelScope.launch {
            fetchDeviceAuthToken()
        }
    }
}
