/*
 * Answers a CorruptionException by returning whatever produceNewData builds from it.
 */
package d5

import androidx.datastore.core.CorruptionException
import c5.a_2

class b_2<T>(private val produceNewData: (CorruptionException) -> T) : a_2<T> {
    override suspend fun a(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
