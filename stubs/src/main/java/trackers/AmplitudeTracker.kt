package trackers

import analytics.AnalyticsTracker
import android.content.Context
import app.device2.DeviceUtils

/**
 * Stand-in for the app's Amplitude tracker: Amplitude is an analytics service, not rebuilt here. It takes the
 * events and properties that AnalyticsDispatcher routes to it and sends nothing.
 */
class AmplitudeTracker(private val context: Context, private val deviceInfo: DeviceUtils) : AnalyticsTracker {
    override fun track(event: String) = Unit

    override fun trackWithValues(event: String, eventValues: Map<String, Any>) = Unit
}
