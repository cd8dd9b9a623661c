package analytics

import android.content.Context
import app.conversation.AttributionSource

/**
 * Stand-in for the app's AppsFlyer tracker: AppsFlyer is an analytics service, not rebuilt here. It takes the
 * events and properties that AnalyticsDispatcher routes to it and sends nothing.
 */
class AppsFlyerAnalytics(private val context: Context, private val conversion: AttributionSource) : AnalyticsTracker {
    override fun track(event: String) = Unit

    override fun trackWithValues(event: String, eventValues: Map<String, Any>) = Unit
}
