/*
 * A stateless singleton implementation of AnalyticsLogger in which every member has an empty body,
 * so one shared instance can be bound in any test without resetting it between tests.
 */
package testing

import analytics.AnalyticsProvider
import logger.AnalyticsLogger

/** Analytics that sends nothing: the analytics services are outside the app and not under test. */
object SilentAnalytics : AnalyticsLogger {
    override fun logEvent(eventName: String, providers: Array<AnalyticsProvider>) {}
    /**
     * The suspending variant returns at once without suspending, so a coroutine awaiting it
     * carries on without delay.
     */
    override suspend fun logEventWithValuesSuspend(eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>) {}
    override fun setUserId(property: String, providers: Array<AnalyticsProvider>) {}
    override fun logEventWithProperty(eventName: String, eventProperty: String, eventValue: String, providers: Array<AnalyticsProvider>) {}
    override fun setNumericProperty(property: String, value: Int, providers: Array<AnalyticsProvider>) {}
    override fun setUserProperty(property: String, value: String, providers: Array<AnalyticsProvider>) {}
    override fun setObjectProperty(property: String, value: Any, providers: Array<AnalyticsProvider>) {}
    /**
     * Event values and providers are dropped unread, and nothing is recorded for a test to assert
     * on.
     */
    override fun logEventWithValues(eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>) {}
}
