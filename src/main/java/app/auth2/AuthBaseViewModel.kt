package app.auth2

import app.analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.theme4.TextFieldErrorState
import app.user2.UserGateway
import org.koin.core.component.inject

abstract class AuthBaseViewModel : BaseViewModel() {
    private val tracker: UserGateway by inject()

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    open fun onAuthStateChanged(state: TextFieldErrorState) {
    }

    open fun trackEvent(eventName: String, eventProperty: String, eventValue: String) {
    }

    fun onContinueWithGoogleClicked() {
        themeRepository.analyticsTracker().logEvent("Continue with google button clicked", AnalyticsProvider.AMPLITUDE)
    }

    protected fun onGoogleAuthSuccess() {
        themeRepository.analyticsTracker().logEvent("Google auth success", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Failures go out as a separate event from successes, with the error text attached under the
     * "reason" property.
     */
    protected fun onGoogleAuthFailure(error: String) {
        themeRepository.analyticsTracker().logEventWithProperties("Google auth failure", mapOf("reason" to error),
            AnalyticsProvider.AMPLITUDE
        )
    }
}
