package app.conversation

/** Where the install came from (the install attribution's conversion data), once it is known. */
interface AttributionSource {
    suspend fun awaitConversionResult(): ConversationResult
}
