/*
 * Sends analytics when the welcome screen appears and when login or signup is tapped, and records
 * a one-time intro event on the first launch. onWelcomeShown starts that check, which reads stored
 * launch and intro flags from rateUsGateway and then marks the intro as shown so later checks skip
 * it.
 */
package app.intro2

import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.ratingprompt.RateUsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class IntroViewModel(private val rateUsGateway: RateUsRepository) : BaseViewModel() {

    private fun showIntroIfNeeded() {
        viewModelScope.launch {
            // Only on the first visits, and only once
            val launchCount = rateUsGateway.observeAppLaunches().first()
            // Only the first value of each flow is read. For example, a launch count of 1 (or 0)
            // with the flag unset tracks the event and sets the flag, while a count of 2 or a set
            // flag does nothing.
            val shouldTrackIntro = launchCount.toInt() <= 1 && !rateUsGateway.observeIntroScreenShown().first()
            if (shouldTrackIntro) {
                themeRepository.tracker().track("intro_shown", AnalyticsProvider.KINESIS)
                rateUsGateway.setIntroScreenShown()
            }
        }
    }

    fun onLoginClicked() {
        // Each tap sends two events: one through logEventWithProperty with amplitudes, and one to
        // KINESIS marking intro as the initial screen.
        themeRepository.tracker().logEventWithProperty("Login button clicked", "placement", "welcome screen", amplitudes)
        themeRepository.tracker().trackEventWithProperties(
            "go_to_login_screen_clicked",
            mapOf(
                "event_properties__initial_screen" to "intro"
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun onSignupClicked() {
        themeRepository.tracker().logEventWithProperty("Signup button clicked", "placement", "welcome screen", amplitudes)
        themeRepository.tracker().trackEventWithProperties(
            "go_to_signup_screen_clicked",
            mapOf(
                "event_properties__initial_screen" to "intro"
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun onWelcomeShown() {
        themeRepository.tracker().track("Welcome screen Shown", AnalyticsProvider.AMPLITUDE)
        showIntroIfNeeded()
    }
}
