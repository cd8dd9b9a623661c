package logger

import analytics.AnalyticsProvider

/** Sends events and user properties to the analytics services that each call names. */
interface AnalyticsLogger {
    fun logEvent(eventName: String, providers: Array<AnalyticsProvider>)
    suspend fun logEventWithValuesSuspend(eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>)
    fun setUserId(property: String, providers: Array<AnalyticsProvider>)
    fun logEventWithProperty(eventName: String, eventProperty: String, eventValue: String, providers: Array<AnalyticsProvider>)
    fun setNumericProperty(property: String, value: Int, providers: Array<AnalyticsProvider>)
    fun setUserProperty(property: String, value: String, providers: Array<AnalyticsProvider>)
    fun setObjectProperty(property: String, value: Any, providers: Array<AnalyticsProvider>)
    fun logEventWithValues(eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>)

    /** The event sent to each of the given services. */
    fun track(eventName: String, vararg providers: AnalyticsProvider) = logEvent(eventName, arrayOf(*providers))
    fun trackEvent(eventName: String, vararg providers: AnalyticsProvider) = logEvent(eventName, arrayOf(*providers))
    fun trackEventWithProperties(eventName: String, eventPropertiesMap: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, eventPropertiesMap, arrayOf(*providers))

    /** Sends the events that the services hold back; the services here hold none. */
    fun flush() {}

    fun flushBatch() {}
}
