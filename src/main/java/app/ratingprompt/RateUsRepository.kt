package app.ratingprompt

import kotlinx.coroutines.flow.Flow

/** The counters that decide when the app asks for a rating. */
interface RateUsRepository {
    /** One more connect that succeeded. */
    suspend fun incrementSuccessConnections()

    /** How many times the app was launched. */
    fun observeAppLaunches(): Flow<Int>

    suspend fun incrementAppLaunches()

    /** When the app was first launched, in milliseconds. */
    suspend fun setFirstLaunchTime(value: Long)
}
