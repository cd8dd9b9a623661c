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
    /** The property set only where the service holds no value for it yet, so the first value stays. */
    fun setUserPropertyOnce(property: String, value: String, providers: Array<AnalyticsProvider>) {}
    fun setObjectProperty(property: String, value: Any, providers: Array<AnalyticsProvider>)
    fun logEventWithValues(eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>)

    /** The event sent to the given service and to any that follow it (the array forms above take them as one array). */
    fun logEvent(eventName: String, provider: AnalyticsProvider, vararg more: AnalyticsProvider) =
        logEvent(eventName, arrayOf(provider, *more))
    fun setUserProperty(property: String, value: String, provider: AnalyticsProvider, vararg more: AnalyticsProvider) =
        setUserProperty(property, value, arrayOf(provider, *more))

    /** The event sent to each of the given services. */
    fun track(eventName: String, vararg providers: AnalyticsProvider) = logEvent(eventName, arrayOf(*providers))
    fun trackEvent(eventName: String, vararg providers: AnalyticsProvider) = logEvent(eventName, arrayOf(*providers))
    fun track(eventName: String, properties: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, properties, arrayOf(*providers))
    fun trackEventWithProperties(eventName: String, eventPropertiesMap: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, eventPropertiesMap, arrayOf(*providers))
    fun logEventWithProperties(eventName: String, propertyMap: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, propertyMap, arrayOf(*providers))
    fun trackWithParams(eventName: String, params: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, params, arrayOf(*providers))
    fun trackEventWithParams(eventName: String, params: Map<String, Any>, vararg providers: AnalyticsProvider) =
        logEventWithValues(eventName, params, arrayOf(*providers))

    /** The event with one property, sent to each of the given services. */
    fun logEventWithParam(eventName: String, key: String, value: String, vararg providers: AnalyticsProvider) =
        logEventWithProperty(eventName, key, value, arrayOf(*providers))
    fun trackWithProperty(eventName: String, property: String, value: String, vararg providers: AnalyticsProvider) =
        logEventWithProperty(eventName, property, value, arrayOf(*providers))
    fun trackWithParam(value: String, key: String, param: String, vararg providers: AnalyticsProvider) =
        logEventWithProperty(value, key, param, arrayOf(*providers))

    /** Sends the events that the services hold back; the services here hold none. */
    fun flush() {}

    fun flushBatch() {}
}
