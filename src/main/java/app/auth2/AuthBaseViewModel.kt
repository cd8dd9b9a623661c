/*
 * Base class for the sign-in screen view models. It exposes the base's progress state as a loading
 * flag and requires subclasses to handle email and password field states. It also logs the Google
 * sign-in button click, success and failure events to Amplitude.
 */
package app.auth2

import analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.theme4.TextFieldErrorState
import app.user2.UserGateway
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.inject

abstract class AuthBaseViewModel : BaseViewModel() {
    private val tracker: UserGateway by inject()

    /** The screens' loading overlay: the base's progress state. */
    val isLoading: MutableStateFlow<Boolean>
        get() = progressMutableState

    abstract fun setEmailState(state: TextFieldErrorState)

    abstract fun setPasswordState(state: TextFieldErrorState)

    /**
     * This hook and trackEvent do nothing by default, so subclasses override only the ones they
     * need.
     */
    open fun onAuthStateChanged(state: TextFieldErrorState) {
    }

    open fun trackEvent(eventName: String, eventProperty: String, eventValue: String) {
    }

    fun onContinueWithGoogleClicked() {
        themeRepository.authService.logEvent("Continue with google button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    protected fun onGoogleAuthSuccess() {
        themeRepository.authService.logEvent("Google auth success", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    protected fun onGoogleAuthFailure(error: String) {
        // The failure text is sent as the event's "reason" property.
        themeRepository.authService.logEventWithValues("Google auth failure", mapOf("reason" to error),
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
    }
}
