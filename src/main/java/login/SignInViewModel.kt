/*
 * Drives a sign-in screen by holding the typed email and password, remember-me flag, field errors
 * and sign-in outcome in state flows the screen reads. Email sign-in captures the current fields,
 * runs the sign-in interactor on an IO dispatcher and turns success or error list into a
 * LoginState. Google sign-in goes through the credential manager callback and the Google
 * interactor, and saved credentials can be fetched and signed in with directly. At creation a
 * remembered session is read from the account gateway and fills the fields. Most actions also log
 * analytics events through the base class's repository.
 */
package login

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.auth.AuthFlowInteractor
import app.auth.SignUpInteractor
import app.auth2.AuthBaseViewModel
import cloaking.CloakingGateway
import app.error.ApiError
import app.error.onSuccessOrFailure
import app.credential.api.CredentialResult
import app.credential.api.GoogleCredentialManager
import app.navigation.NavigationRoutes
import com.ralvidor.connect.R
import errorcodes.ErrorCodeHolder
import app.task.AccountGateway
import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState
import com.constant.NavigationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SignInViewModel(
    private val signInInteractor: AuthFlowInteractor,
    private val googleCredentialManager: GoogleCredentialManager,
    private val signViaGoogleInteractor: SignUpInteractor,
    private val cloakingGateway: CloakingGateway
) : AuthBaseViewModel(), KoinComponent {

    /**
     * Resolved lazily through Koin on first access, which happens in the coroutine started by
     * checkRememberedSession rather than during construction.
     */
    private val authService: AccountGateway by inject()

    private val _email = MutableStateFlow("")
    private val emailState = MutableStateFlow(TextFieldErrorState(false, ""))

    private val _password = MutableStateFlow("")
    private val passwordState = MutableStateFlow(TextFieldErrorState(false, ""))

    /**
     * Starts as not successful with null errors, the same value resetStates and
     * checkRememberedSession write back to clear a previous outcome.
     */
    private val signInStatus = MutableStateFlow(LoginState(false, null))
    private val _rememberMe = MutableStateFlow(false)
    private val _signUpHidden = MutableStateFlow(false)

    // Cloaking flag from the gateway, shared eagerly in the view model scope
    private val cloakingState = cloakingGateway.isCloakingEnabled()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    /**
     * Each outcome the screen reacts to is one of these. isVipOrActive stays null on failures and
     * is filled only on success. credentialsRestored is true only when signIn was called from the
     * credential-manager path. isGoogleSignIn is true only after the Google interactor succeeds.
     */
    data class LoginState(
        val isSuccess: Boolean,
        val errors: List<ApiError>?,
        val isVipOrActive: Boolean? = null,
        val credentialsRestored: Boolean = false,
        val isGoogleSignIn: Boolean = false
    )

    /**
     * The remembered session is loaded once; the screen reports each showing (onScreenOpened).
     */
    init {
        // Kotlin runs initializers in declaration order, so every flow above already exists when
        // this coroutine starts writing to them.
        checkRememberedSession()
    }

    private suspend fun signIn(
        email: String,
        password: String,
        rememberMe: Boolean,
        isFromCredentialManager: Boolean = false
    ) {
        // Awaits the interactor's deferred result, then sends a success to onSignInSucceeded or
        // the error list to onSignInResult; it is called both from the login button and from
        // restored credentials.
        signInInteractor
            .execute(
                AuthFlowInteractor.SignInRequest(
                    email = email,
                    password = password,
                    rememberMe = rememberMe
                )
            )
            .await()
            .onSuccessOrFailure(
                success = { response ->
                    onSignInSucceeded(response, isFromCredentialManager)
                },
                failure = { onSignInResult(it) }
            )
    }

    /**
     * The response itself is unused; only the flag saying whether credentials were restored
     * reaches the new state. The state write is launched on viewModelScope, so when this runs from
     * the IO-dispatched sign-in the update is dispatched there rather than written inline.
     */
    private fun onSignInSucceeded(response: Any?, isFromCredentialManager: Boolean) {
        themeRepository.authService.logEvent("Login succeeded", arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("log_in_succeeded", arrayOf(AnalyticsProvider.KINESIS))

        hideProgress()

        viewModelScope.launch {
            setLoginState(
                LoginState(
                    isSuccess = true,
                    errors = null,
                    isVipOrActive = isCloakingActive(),
                    credentialsRestored = isFromCredentialManager,
                    isGoogleSignIn = false
                )
            )
        }
    }

    /**
     * Progress is hidden even when the error is dropped. If the first error has the VPN status,
     * loginState is left unchanged, so the screen shows no failure for it; an empty list still
     * produces a failed state.
     */
    private fun onSignInResult(errors: List<ApiError>) {
        hideProgress()
        if (errors.isNotEmpty() && errors[0].status == ErrorCodeHolder.VPN_ERROR_CODE) return
        setLoginState(LoginState(isSuccess = false, errors = errors))
    }

    /**
     * Same shape as the email path, but success logs only the Amplitude event, marks
     * isGoogleSignIn and leaves credentialsRestored false.
     */
    private suspend fun googleSignIn(token: String) {
        signViaGoogleInteractor
            .execute(SignUpInteractor.GoogleRequest(token))
            .await()
            .onSuccessOrFailure(
                success = { response ->
                    hideProgress()
                    themeRepository.authService.logEvent("Login with Google succeeded", arrayOf(AnalyticsProvider.AMPLITUDE))
                    viewModelScope.launch {
                        setLoginState(
                            LoginState(
                                isSuccess = true,
                                errors = null,
                                isVipOrActive = isCloakingActive(),
                                isGoogleSignIn = true
                            )
                        )
                    }
                },
                failure = { errors ->
                    hideProgress()
                    if (errors.isNotEmpty() && errors[0].status == ErrorCodeHolder.VPN_ERROR_CODE) return@onSuccessOrFailure
                    setLoginState(LoginState(isSuccess = false, errors = errors))
                }
            )
    }

    /**
     * Called before each new attempt so stale field errors, a visible snackbar or an earlier
     * success or failure do not carry into the next result.
     */
    private fun resetStates() {
        setEmailState(TextFieldErrorState(false, ""))
        setPasswordState(TextFieldErrorState(false, ""))
        showSnackbar(SnackbarState(false, ""))
        setLoginState(LoginState(false, null))
    }

    /**
     * first() takes the gateway's current value once instead of collecting. When remember-me is
     * off the fields and flag are left as they are, so the flag stays false; a null saved email or
     * password becomes an empty string.
     */
    private fun checkRememberedSession() {
        viewModelScope.launch {
            setLoginState(LoginState(false, null))
            val isRemembered = authService.isRememberMeEnabled().first()
            if (isRemembered) {
                _rememberMe.value = isRemembered
                setEmail(authService.savedEmail().first() ?: "")
                setPassword(authService.password.first() ?: "")
            }
        }
    }

    /**
     * On success the order is fixed: clear old state, notify the base class, show progress, then
     * suspend in googleSignIn until the request finishes. An error result is reported to the base
     * class and shown as a snackbar.
     */
    private fun handleGoogleAuthResult(activity: Activity, result: CredentialResult) {
        when (result) {
            is CredentialResult.Success -> {
                viewModelScope.launch {
                    resetStates()
                    onGoogleAuthSuccess()
                    showProgress()
                    googleSignIn(result.token)
                }
            }
            is CredentialResult.Error -> {
                onGoogleAuthFailure(result.message)
                showSnackbar(SnackbarState(true, activity.getString(R.string.google_sign_in_failed)))
            }
        }
    }

    /**
     * The choice is persisted to the account gateway before the local flow changes, then logged as
     * the "on" or "off" user property and as a click event.
     */
    fun setRememberMe(value: Boolean) {
        viewModelScope.launch {
            authService.setRememberMeEnabled(value)
            _rememberMe.value = value
            trackRememberMeStatus(if (value) "on" else "off")
            trackRememberMeClicked()
        }
    }

    fun trackRememberMeStatus(value: String) {
        themeRepository.authService.setUserProperty(
            "remember_me_status",
            value,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun setLoginState(state: LoginState) {
        signInStatus.value = state
    }

    /**
     * The placement property uses the enum name while the Kinesis event uses the route name for
     * the same launch type. The three values are read before launching, so edits made while the
     * request runs do not change what is sent.
     */
    fun onLogInClicked(launchType: NavigationType) {
        themeRepository.authService.logEventWithProperty(
            eventName = "Log In button clicked",
            eventProperty = "placement",
            eventValue = launchType.name,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            eventName = "log_in_clicked",
            eventValues = mapOf("event_properties__initial_screen" to NavigationRoutes.routeName(launchType)),
            arrayOf(AnalyticsProvider.KINESIS)
        )

        resetStates()
        showProgress()
        val emailValue = _email.value
        val passwordValue = _password.value
        val rememberMeValue = _rememberMe.value

        // The launch adds the base scope context to an IO dispatcher view capped at ten parallel
        // tasks; the state writes after it go through setLoginState or launch back on
        // viewModelScope.
        viewModelScope.launch(scopeContext + Dispatchers.IO.limitedParallelism(10)) {
            signIn(emailValue, passwordValue, rememberMeValue)
        }
    }

    override fun trackEvent(
        eventName: String,
        eventProperty: String,
        eventValue: String
    ) {
        // The base handling runs first; the same failure is then logged to Kinesis under the fixed
        // name log_in_failed, with property and value as failure type and reason, and to Amplitude
        // under the given name.
        super.trackEvent(eventName, eventProperty, eventValue)
        themeRepository.authService.logEventWithValues(
            eventName = "log_in_failed",
            eventValues = mapOf(
                "event_properties__failed_type" to eventProperty,
                "event_properties__failed_reason" to eventValue
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
        themeRepository.authService.logEventWithProperty(
            eventName = eventName,
            eventProperty = eventProperty,
            eventValue = eventValue,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }

    fun clearGoogleCredentials() {
        googleCredentialManager.resetCancelled()
    }

    /**
     * Fetching runs only when the given field value is empty. When the manager returns credentials
     * they fill both fields and are signed in at once with the current remember-me flag, marked as
     * restored, so the success state gets credentialsRestored true.
     */
    fun onGoogleSignInClicked(activity: Activity, fieldValue: String) {
        if (fieldValue.isEmpty()) {
            viewModelScope.launch {
                val credentials = googleCredentialManager.fetchCredential(activity)
                if (credentials != null) {
                    setEmail(credentials.id)
                    setPassword(credentials.password)
                    isLoading.value = true
                    signIn(credentials.id, credentials.password, _rememberMe.value, true)
                }
            }
        }
    }

    /**
     * These getters expose the mutable flows as read-only StateFlow, so only this class's setters
     * can change them.
     */
    val email: StateFlow<String> get() = _email

    val emailError: StateFlow<TextFieldErrorState> get() = emailState

    val password: StateFlow<String> get() = _password

    val passwordError: StateFlow<TextFieldErrorState> get() = passwordState

    val rememberMe: StateFlow<Boolean> get() = _rememberMe

    val loginState: StateFlow<LoginState> get() = signInStatus

    /** The sign-up hint stays shown unless a flow hides it. */
    val signUpHidden: StateFlow<Boolean> get() = _signUpHidden

    // Expose current cloaking toggle state
    fun getCloakingState(): StateFlow<Boolean> = cloakingState

    fun isCloakingActive(): Boolean {
        return false
    }

    /**
     * A caller whose static type is Activity binds to this overload; only a plain Context argument
     * reaches the overload below that shows the failure snackbar. A null callback result is turned
     * into an error so the failure path still runs.
     */
    fun startGoogleSignIn(activity: Activity) {
        googleCredentialManager.requestCredential(activity) { result ->
            handleGoogleAuthResult(activity, result ?: CredentialResult.Error("no credential"))
        }
    }

    fun signInWithEmail(activity: Activity) {
        // Hands the values in the email and password flows at call time to the credential manager
        // together with the activity.
        googleCredentialManager.createCredential(
            email.value,
            password.value,
            activity
        )
    }

    fun trackForgotPasswordClicked() {
        themeRepository.authService.logEvent("Forgot password button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.authService.logEvent("forgot_password_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackLogInScreenShown() {
        themeRepository.authService.logEvent("log_in_screen_shown", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackRememberMeClicked() {
        themeRepository.authService.logEvent("Remember me checkbox clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackShowPasswordClicked() {
        themeRepository.authService.logEvent("Log In show password icon clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackSignUpClicked() {
        themeRepository.authService.logEventWithValues(
            eventName = "go_to_signup_screen_clicked",
            eventValues = mapOf("event_properties__initial_screen" to "login"),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Overwrites without validation; typing, the remembered session and restored credentials all
     * write through here.
     */
    fun setEmail(email: String) {
        this._email.value = email
    }

    override fun setEmailState(state: TextFieldErrorState) {
        emailState.value = state
    }

    fun setPassword(password: String) {
        this._password.value = password
    }

    override fun setPasswordState(state: TextFieldErrorState) {
        passwordState.value = state
    }

    // What the sign-in screen calls, each handing on to the members above.
    fun onScreenOpened() = trackLogInScreenShown()

    fun onSignUpClick() = trackSignUpClicked()

    fun signIn(navType: NavigationType) = onLogInClicked(navType)

    fun saveCredentials(activity: Activity) = signInWithEmail(activity)

    /**
     * Despite the name of the method it calls, this is the saved-credential fetch and sign-in, not
     * the Google token flow.
     */
    fun requestSavedCredentials(activity: Activity, fieldValue: String) = onGoogleSignInClicked(activity, fieldValue)

    fun onEmailChange(value: String) = setEmail(value)

    fun onPasswordChange(value: String) = setPassword(value)

    fun onRememberMeChange(value: Boolean) = setRememberMe(value)

    fun togglePasswordVisibility() = trackShowPasswordClicked()

    fun onForgotPasswordClick() = trackForgotPasswordClicked()

    fun onGoogleSignInClick() = onContinueWithGoogleClicked()

    fun signInWithGoogle(activity: Activity) = startGoogleSignIn(activity)

    /** Without an activity Credential Manager cannot start, so the failure is shown at once. */
    fun startGoogleSignIn(context: Context) =
        showSnackbar(SnackbarState(true, context.getString(R.string.google_sign_in_failed)))

    fun logLoginError(eventName: String, eventProperty: String, eventValue: String) =
        trackEvent(eventName, eventProperty, eventValue)

    fun setEmailError(state: TextFieldErrorState) = setEmailState(state)

    fun setPasswordError(state: TextFieldErrorState) = setPasswordState(state)

    /**
     * Hides by writing the same empty, not-shown state that resetStates uses.
     */
    fun hideSnackbar() = showSnackbar(SnackbarState(false, ""))
}
