package app.conversation

/**
 * Stand-in for AppsFlyer's install attribution (an analytics service, not rebuilt here): the SDK
 * never runs, so no conversion data comes and the result is empty.
 */
class AppsFlyerConversion : AttributionSource {
    override suspend fun awaitConversionResult(): ConversationResult = ConversationResult.Empty
}
