/*
 * Produces retry delays with exponential backoff and full jitter: the ceiling doubles with each
 * attempt up to maxDelay, and getBackoffTime draws a uniform random delay below that ceiling.
 */
package zendesk.messaging.android.internal.conversationscreen.waittimebanner

import kotlin.math.pow
import kotlin.random.Random

internal class ExponentialBackoffFullJitter(
    private val baseDelay: Long,
    private val maxDelay: Long,
) {
    /**
     * For very large attempts the Double product exceeds the Long range and toLong saturates to
     * Long.MAX_VALUE, so minOf still caps the result at maxDelay.
     */
    private fun calculateExponentialBackoff(attempts: Int): Long =
        minOf(maxDelay, (2.0.pow(attempts) * baseDelay).toLong())

    fun getBackoffTime(attempts: Int): Long {
        // For example, with baseDelay 100, maxDelay 1000 and attempts 3, the ceiling is min(1000,
        // 800) = 800 and the delay falls in 0 until 800; nextLong needs a ceiling above 0.
        val maxBackoff = calculateExponentialBackoff(attempts)
        return Random.nextLong(0, maxBackoff)
    }
}
