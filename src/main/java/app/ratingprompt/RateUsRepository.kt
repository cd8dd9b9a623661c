package app.ratingprompt

/** The counters that decide when the app asks for a rating. */
interface RateUsRepository {
    /** One more connect that succeeded. */
    suspend fun incrementSuccessConnections()
}
