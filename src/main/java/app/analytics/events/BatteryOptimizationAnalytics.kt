/*
 * Reports each step of the battery optimization prompt flow as a named event sent only to the
 * Amplitude provider. Every method gets the tracker from the analytics API that Koin injects,
 * resolving it on first use. Koin must therefore be started before any call. The methods share no
 * other state and may be called in any order.
 */
package app.analytics.events

import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BatteryOptimizationAnalytics : KoinComponent {

    /**
     * Koin resolves this when value is first read, not when the object is created, so referencing
     * the object alone does not need Koin.
     */
    private val analytics: Lazy<AnalyticsApi> = inject()

    fun trackShown(placement: String) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "Battery optimization popup shown",
            eventPropertiesMap = mapOf(
                "placement" to placement,
            ),
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackSystemPopupClicked(isAllowed: Boolean) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "Battery optimization system popup clicked",
            eventPropertiesMap = mapOf(
                "mode" to if (isAllowed) "allow" else "deny",
            ),
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackTurnOffClicked() {
        analytics.value.tracker().trackEvent(
            eventName = "Battery optimization popup turn off clicked",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackStillEnabledPopupShown() {
        analytics.value.tracker().trackEvent(
            eventName = "Battery optimization still enabled popup shown",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackStillEnabledInstructionShown() {
        analytics.value.tracker().trackEvent(
            eventName = "Battery optimization still enabled see instruction shown",
            AnalyticsProvider.AMPLITUDE
        )
    }

    /**
     * This event name contains a typographic apostrophe rather than an ASCII one, so any copy of
     * the name used to match events must contain the same character.
     */
    fun trackDontShowAgainClicked() {
        analytics.value.tracker().trackEvent(
            eventName = "Battery optimization popup don’t show again clicked",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackClosed() {
        analytics.value.tracker().trackEvent(
            eventName = "Battery optimization closed",
            AnalyticsProvider.AMPLITUDE
        )
    }
}
