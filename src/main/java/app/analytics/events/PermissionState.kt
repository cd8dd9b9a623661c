/*
 * Stores whether battery optimization is granted as a "true" or "false" user property, sent only
 * to the Amplitude provider.
 */
package app.analytics.events

import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The permissions' states that analytics keeps as user properties. */
object PermissionState : KoinComponent {
    /**
     * Koin resolves the analytics API on first use, not when the object loads.
     */
    private val analytics: Lazy<AnalyticsApi> = inject()

    fun setBatteryOptimizationGranted(granted: Boolean) =
        analytics.value.analytics().setUserProperty("battery_optimization_granted", granted.toString(), AnalyticsProvider.AMPLITUDE)
}
