/*
 * Drives a sign-up screen: it holds the typed email, password and per-field error states as flows,
 * runs either an email-and-password sign-up or a sign-up from a Google credential, and reports the
 * outcome through signUpStatus or a one-off snackbar message. Both paths follow the same order:
 * reset state, show progress, await an interactor, hide progress, then either publish a status or
 * push a message into a buffered channel that the init block turns into snackbars. Analytics go to
 * Amplitude or Kinesis through the inherited themeRepository.
 */
package app.signup

import android.app.Activity
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import analytics.AuthErrorLogger
import app.auth.RegistrationUseCase
import app.auth.SignUpInteractor
import app.auth2.AuthBaseViewModel
import app.error.ApiError
import app.error.onSuccessOrFailure
import errorcodes.ErrorCodeHolder
import app.credential.api.CredentialResult
import app.credential.api.GoogleCredentialManager
import app.navigation.NavigationRoutes
import app.res.ResourceIds
import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState
import com.constant.NavigationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The two interactors back the two sign-up paths: RegistrationUseCase takes email and password,
 * and SignUpInteractor takes the token from a Google credential.
 */
class SignUpViewModel(
    private val signUpInteractor: RegistrationUseCase,
    private val googleCredentialManager: GoogleCredentialManager,
    private val signViaGoogleInteractor: SignUpInteractor
) : AuthBaseViewModel(), AuthErrorLogger {

    private val _emailState = MutableStateFlow(TextFieldErrorState(false, ""))
    val emailState: StateFlow<TextFieldErrorState> get() = _emailState

    private val _passwordState = MutableStateFlow(TextFieldErrorState(false, ""))
    val passwordState: StateFlow<TextFieldErrorState> get() = _passwordState

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> get() = _email

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> get() = _password

    /**
     * Starts as not-succeeded with no errors, the same value resetState restores.
     */
    private val _signUpStatus = MutableStateFlow(SignUpStatus(success = false, errors = null))
    val signUpStatus: StateFlow<SignUpStatus> get() = _signUpStatus

    /**
     * Carries messages meant to show once rather than persist as state. BUFFERED lets trySend
     * succeed while the collector is busy, up to the buffer's capacity; past that, trySend fails
     * and the message is lost.
     */
    private val eventChannel = Channel<String>(Channel.BUFFERED)
    private val events = eventChannel.receiveAsFlow()

    fun setEmail(email: String) {
        _email.value = email
    }

    /**
     * tryEmit on a MutableStateFlow always succeeds, so this is the same as assigning value, and
     * an equal consecutive state is conflated and not re-delivered.
     */
    override fun setEmailState(state: TextFieldErrorState) {
        _emailState.tryEmit(state)
    }

    fun setPassword(password: String) {
        _password.value = password
    }

    override fun setPasswordState(state: TextFieldErrorState) {
        _passwordState.tryEmit(state)
    }

    fun setSignUpStatus(state: SignUpStatus) {
        _signUpStatus.tryEmit(state)
    }

    /**
     * Runs at construction. It logs the screen impression once per view model and starts the
     * collector that shows each channel message as a snackbar for as long as viewModelScope lives.
     */
    init {
        trackScreenShown()
        viewModelScope.launch {
            events.collect { message -> showSnackbar(SnackbarState(true, message)) }
        }
    }

    /**
     * Order matters here. Old field errors, the snackbar and the status are cleared before
     * progress shows. Email and password are read on the calling thread before the launch, so
     * edits made later do not change the request, which then runs on the IO dispatcher combined
     * with scopeContext.
     */
    fun onLaunch(launchType: NavigationType) {
        trackSignUpClick(launchType)
        resetState()
        showProgress()
        val emailValue = _email.value
        val passwordValue = _password.value
        viewModelScope.launch(scopeContext + Dispatchers.IO) {
            signUpWithCredentials(email = emailValue, password = passwordValue)
        }
    }

    /**
     * Returns the screen to no field errors, a hidden snackbar and a not-succeeded status, so
     * errors from an earlier attempt disappear before a new one starts.
     */
    fun resetState() {
        setEmailState(TextFieldErrorState(false, ""))
        setPasswordState(TextFieldErrorState(false, ""))
        showSnackbar(SnackbarState(false, ""))
        setSignUpStatus(SignUpStatus(success = false, errors = null))
    }

    /**
     * A null result from the credential manager is ignored, and the screen stays unchanged.
     */
    fun signUpWithGoogle(activity: Activity) {
        googleCredentialManager.requestCredential(activity) { auth ->
            auth?.let { handleGoogleAuthResult(activity, it) }
        }
    }

    /**
     * On Success the sign-up runs in viewModelScope with no explicit dispatcher. On Error the
     * message goes to onGoogleAuthFailure and a localized snackbar is shown, with no progress to
     * hide because none was started.
     */
    private fun handleGoogleAuthResult(activity: Activity, auth: CredentialResult) {
        when (auth) {
            is CredentialResult.Success -> {
                viewModelScope.launch {
                    resetState()
                    showProgress()
                    signUpWithEmail(auth.token)
                }
            }

            is CredentialResult.Error -> {
                onGoogleAuthFailure(auth.message)
                showSnackbar(SnackbarState(true, activity.getString(ResourceIds.googleAuthError)))
            }
        }
    }

    /**
     * The coroutine waits on await until the use case finishes, and progress is hidden in both
     * branches before anything is published.
     */
    private suspend fun signUpWithCredentials(email: String, password: String) {
        signUpInteractor.execute(RegistrationUseCase.Params(email, password)).await()
            .onSuccessOrFailure({
                trackSignUpSucceeded(fromGoogleAuth = false)
                hideProgress()
                _signUpStatus.tryEmit(SignUpStatus(success = true, errors = null))
            }, {
                hideProgress()
                // Errors with this status are delivered as a one-off message instead of a status update
                if (!it.isNullOrEmpty() && it[0].status == ErrorCodeHolder.eventStatusCode) {
                    // The channel is buffered and collected in init, which shows the message as
                    // a snackbar.
                    eventChannel.trySend(it[0].message)
                } else {
                    // Any other failure becomes a not-succeeded status carrying the list. A null
                    // list yields SignUpStatus(false, null), the value resetState already set, so
                    // collectors see no new emission.
                    _signUpStatus.tryEmit(SignUpStatus(success = false, errors = it))
                }
            })
    }

    /**
     * The argument is the token from CredentialResult.Success, wrapped in a GoogleRequest. On
     * success the status sets fromGoogleAuth = true so observers can tell the paths apart, and
     * that emit happens inside a separate viewModelScope coroutine.
     */
    private suspend fun signUpWithEmail(email: String) {
        signViaGoogleInteractor.execute(SignUpInteractor.GoogleRequest(email)).await().onSuccessOrFailure({
            trackSignUpSucceeded(fromGoogleAuth = true)
            hideProgress()
            viewModelScope.launch {
                _signUpStatus.tryEmit(SignUpStatus(success = true, errors = null, fromGoogleAuth = true))
            }
        }, {
            hideProgress()
            // Errors with this status are delivered as a one-off message instead of a status update
            if (it.isNotEmpty() && it[0].status == ErrorCodeHolder.eventStatusCode) {
                eventChannel.trySend(it[0].message)
            } else {
                // The error list has a non-null type here, so only emptiness is checked before
                // indexing.
                _signUpStatus.tryEmit(SignUpStatus(success = false, errors = it))
            }
        })
    }

    /**
     * Hands the current email and password, with the activity, to the credential manager; it
     * starts no sign-up and changes no state.
     */
    fun submitSignUp(activity: Activity) {
        googleCredentialManager.createCredential(email.value, password.value, activity)
    }

    /**
     * Sent to Kinesis with the sign-up route as the initial screen, the same property that
     * sign_up_clicked uses.
     */
    fun trackTermsOfServiceClicked() {
        themeRepository.authService.logEventWithValues("terms_of_service_clicked", mapOf("event_properties__initial_screen" to NavigationRoutes.routeName(NavigationType.SIGN_UP)), arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackPrivacyPolicyClicked() {
        themeRepository.authService.logEventWithValues("privacy_policy_clicked", mapOf("event_properties__initial_screen" to NavigationRoutes.routeName(NavigationType.SIGN_UP)), arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Each click sends two events: a readable one to Amplitude with the enum name as placement,
     * and a snake_case one to Kinesis with the route name of the same type.
     */
    private fun trackSignUpClick(type: NavigationType) {
        themeRepository.authService.logEventWithProperty("Sign Up button clicked", "placement", type.name, arrayOf(AnalyticsProvider.AMPLITUDE))

        themeRepository.authService.logEventWithValues("sign_up_clicked", mapOf("event_properties__initial_screen" to NavigationRoutes.routeName(type)), arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Each failure is recorded three times: by the base implementation, to Amplitude under its own
     * name, and to Kinesis as sign_up_failed with the property as the failed type and the value as
     * the failed reason.
     */
    override fun trackEvent(eventName: String, eventProperty: String, eventValue: String) {
        super.trackEvent(eventName, eventProperty, eventValue)

        themeRepository.authService.logEventWithProperty(eventName, eventProperty, eventValue, arrayOf(AnalyticsProvider.AMPLITUDE))

        themeRepository.authService.logEventWithValues("sign_up_failed", mapOf("event_properties__failed_type" to eventProperty, "event_properties__failed_reason" to eventValue), arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Code that only knows AuthErrorLogger reports errors through the same three-way logging as
     * trackEvent.
     */
    override fun logAuthError(eventName: String, eventProperty: String, eventValue: String) =
        trackEvent(eventName, eventProperty, eventValue)

    fun trackScreenShown() {
        themeRepository.authService.logEvent("sign_up_screen_shown", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackShowPasswordClicked() {
        themeRepository.authService.logEvent("Sign Up show password icon clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    /**
     * The flag picks exactly one Amplitude event; true logs "Signup with Google succeeded", for
     * example. Then sign_up_succeeded always goes to Kinesis.
     */
    suspend fun trackSignUpSucceeded(fromGoogleAuth: Boolean) {
        if (fromGoogleAuth) {
            themeRepository.authService.logEvent("Signup with Google succeeded", arrayOf(AnalyticsProvider.AMPLITUDE))
        } else {
            themeRepository.authService.logEvent("Sign Up succeeded", arrayOf(AnalyticsProvider.AMPLITUDE))
        }

        themeRepository.authService.logEvent("sign_up_succeeded", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackLoginClicked() {
        themeRepository.authService.logEvent("go_to_login_screen_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * The outcome published through signUpStatus. errors is null on success and after a reset, and
     * fromGoogleAuth defaults to false, so only the Google path sets it to true.
     */
    data class SignUpStatus(
        val success: Boolean,
        val errors: List<ApiError>?,
        val fromGoogleAuth: Boolean = false,
    )
}
