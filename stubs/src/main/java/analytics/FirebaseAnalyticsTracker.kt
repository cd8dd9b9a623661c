package analytics

import android.content.Context

/**
 * Stand-in for the app's Firebase Analytics tracker: Firebase Analytics is an analytics service, not rebuilt here. It takes the
 * events and properties that AnalyticsDispatcher routes to it and sends nothing.
 */
class FirebaseAnalyticsTracker(private val context: Context) : AnalyticsTracker {
    override fun track(event: String) = Unit

    override fun trackWithValues(event: String, eventValues: Map<String, Any>) = Unit
}
