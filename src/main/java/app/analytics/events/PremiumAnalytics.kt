/*
 * Sends premium screen and purchase events through the analytics tracker injected by Koin. Most
 * events go to both Amplitude and Kinesis. The skipped-premium and sales-screen events go only to
 * Amplitude. The tracker is resolved lazily on the first call, and the methods keep no other
 * state, so callers can invoke them in any order.
 */
package app.analytics.events

import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object PremiumAnalytics : KoinComponent {

    /**
     * This is read lazily, so Koin must be running before the first track call and not before.
     */
    private val analytics: Lazy<AnalyticsApi> = inject()

    fun trackSkippedPremium() {
        analytics.value.tracker().trackEvent("Skipped premium screen", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * The screen argument is sent under the key placement, the same key used by the shown events,
     * so all of them can be grouped by one property.
     */
    fun trackTariffShowError(screen: String) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "tariff_show_error",
            eventPropertiesMap = mapOf(
                "placement" to screen
            ),
            AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS
        )
    }

    fun trackTrialPremiumShown(placement: String) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "Trial_Premium_screen_shown",
            eventPropertiesMap = mapOf(
                "placement" to placement
            ),
            AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS
        )
    }

    /**
     * Unlike the trial screen event, this one omits Kinesis and reaches only Amplitude.
     */
    fun trackSalesScreenShown(placement: String) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "Sales screen shown",
            eventPropertiesMap = mapOf(
                "placement" to placement
            ),
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackStartTrialClicked() {
        analytics.value.tracker().trackEvent("Start_trial_button_clicked", AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS)
    }

    fun trackAnimationShown() {
        analytics.value.tracker().trackEvent("animation_shown", AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS)
    }

    fun trackProceedWithAds() {
        analytics.value.tracker().trackEvent("proceed_with_ads", AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS)
    }

    fun trackPurchaseButtonClicked() {
        analytics.value.tracker().trackEvent("Purchase_button_clicked", AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS)
    }

    /**
     * The failure text goes out unchanged under the key reason to both providers.
     */
    fun trackPurchaseFailed(failingReason: String) {
        analytics.value.tracker().trackEventWithProperties(
            eventName = "purchase failed",
            eventPropertiesMap = mapOf("reason" to failingReason),
            AnalyticsProvider.AMPLITUDE, AnalyticsProvider.KINESIS
        )
    }
}
