/*
 * Wraps a source flow of item state lists; each collect call builds a fresh NonEmptyListCollector
 * around the caller's collector, so filtering happens per collection.
 */
package zendesk.messaging.android.internal.conversationscreen

import eventmodel.ItemState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the lists of [source], skipping empty ones.
 */
internal class NonEmptyListFlow(
    private val source: Flow<List<ItemState>>
) : Flow<List<ItemState>> {

    override suspend fun collect(collector: FlowCollector<List<ItemState>>) {
        source.collect(NonEmptyListCollector(collector))
    }
}
