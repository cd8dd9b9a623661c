package analytics

/**
 * One analytics service. Events are required; a service that has no user ids or properties keeps
 * the default, which does nothing.
 */
interface AnalyticsTracker {
    fun track(event: String)
    fun trackWithValues(event: String, eventValues: Map<String, Any>)
    suspend fun trackWithValuesSuspend(event: String, eventValues: Map<String, Any>) = trackWithValues(event, eventValues)
    fun trackWithProperty(event: String, eventProperty: String, eventValue: String) =
        trackWithValues(event, mapOf(eventProperty to eventValue))
    fun setUserId(userId: String) {}
    fun setUserProperty(property: String, value: String) {}
    fun setUserPropertyOnce(property: String, value: String) {}
    fun setNumericProperty(property: String, value: Int) {}
    fun setObjectProperty(property: String, value: Any) {}
}
