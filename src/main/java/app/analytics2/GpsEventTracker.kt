/*
 * Reports GPS-feature user actions to analytics, sending each event twice through the analytics
 * object from themeRepository: once to KINESIS with a snake_case name, and once to AMPLITUDE with
 * a spaced name whose casing varies from event to event. Most methods are plain fire-and-forget
 * calls. Two attach an event_properties__placement property chosen by a flag. The developer-mode
 * screen event is a suspend function because it first reads the gateway's onboardingShown flow.
 * The two names for one event are separate literals, so renaming one provider's event leaves the
 * other unchanged.
 */
package app.analytics2

import analytics.AnalyticsProvider
import app.base.BaseViewModel
import repository.MockGpsRepository
import kotlinx.coroutines.flow.first

/**
 * Takes the repository only to read onboardingShown; no other method here uses it.
 */
class GpsEventTracker(
    private val gateway: MockGpsRepository,
) : BaseViewModel() {
    /**
     * Sends the KINESIS event before the AMPLITUDE one, the same order every method here follows.
     */
    fun trackDeveloperModeClicked() {
        themeRepository.analytics()
            .logEvent("turn_on_developer_mode_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("Turn on developer mode clicked", AnalyticsProvider.AMPLITUDE)
    }

    suspend fun trackDeveloperModeScreenShown() {
        // first() suspends until the flow emits, then takes that single value; for example,
        // onboardingShown false gives isOnboarding true and placement
        // gps_developer_mode_onboarding.
        val isOnboarding = !gateway.onboardingShown.first()

        themeRepository.analytics()
            .logEventWithProperties(
                eventName =  "turn_on_developer_mode_screen_shown",
                propertyMap = mapOf(
                    "event_properties__placement"
                            to if (isOnboarding) "gps_developer_mode_onboarding"
                    else "gps_developer_mode_feature"
                ),
                AnalyticsProvider.KINESIS
            )
        // Builds the same placement map again for AMPLITUDE, so a change to the placement values
        // must be made in both maps.
        themeRepository.analytics()
            .logEventWithProperties(
                eventName = "turn on developer mode screen shown",
                propertyMap = mapOf(
                    "event_properties__placement"
                            to if (isOnboarding) "gps_developer_mode_onboarding"
                    else "gps_developer_mode_feature"
                ),
                AnalyticsProvider.AMPLITUDE
            )
    }

    fun trackLocationPermissionsScreenClicked() {
        themeRepository.analytics()
            .logEvent("location_permissions_screen_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("location permissions screen clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackLocationPermissionChoice(isApproved: Boolean) {
        // isApproved picks the allow pair or the deny pair; exactly one pair of events is sent per
        // call.
        if (isApproved) {
            themeRepository.analytics()
                .logEvent("location_permission_allow", AnalyticsProvider.KINESIS)
            themeRepository.analytics()
                .logEvent("location permission allow", AnalyticsProvider.AMPLITUDE)
        } else {
            themeRepository.analytics()
                .logEvent("location_permission_deny", AnalyticsProvider.KINESIS)
            themeRepository.analytics()
                .logEvent("location permission deny", AnalyticsProvider.AMPLITUDE)
        }
    }

    fun trackLocationPermissionsScreenShown() {
        themeRepository.analytics()
            .logEvent("location_permissions_screen_shown", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("location permissions screen shown", AnalyticsProvider.AMPLITUDE)
    }

    fun trackMockLocationAppClicked() {
        themeRepository.analytics()
            .logEvent("mock_location_app_screen_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("Mock location app screen clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackMockLocationAppShown() {
        themeRepository.analytics()
            .logEvent("mock_location_app_screen_shown", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("Mock location app screen shown", AnalyticsProvider.AMPLITUDE)
    }

    fun trackCoordinateTutorialClicked() {
        themeRepository.analytics()
            .logEvent("coordinate_tutorial_screen_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics()
            .logEvent("coordinate tutorial screen clicked", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * isGuide true tags the placement gps_tutorial_guide_button and false tags
     * gps_tutorial_onboarding, for both providers.
     */
    fun trackCoordinateTutorialShown(isGuide: Boolean) {
        themeRepository.analytics()
            .logEventWithProperties(
                eventName = "coordinate_tutorial_screen_shown",
                propertyMap = mapOf(
                    "event_properties__placement"
                            to if (isGuide) "gps_tutorial_guide_button"
                    else "gps_tutorial_onboarding"
                ),
                AnalyticsProvider.KINESIS
            )
        themeRepository.analytics()
            .logEventWithProperties(
                eventName = "coordinate tutorial screen shown",
                propertyMap = mapOf(
                    "event_properties__placement"
                            to if (isGuide) "gps_tutorial_guide_button"
                    else "gps_tutorial_onboarding"
                ),
                AnalyticsProvider.AMPLITUDE
            )
    }
}
