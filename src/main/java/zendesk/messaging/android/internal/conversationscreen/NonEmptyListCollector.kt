/*
 * Filters a stream of item state lists for a downstream collector; NonEmptyListFlow wraps each of
 * its collectors in one of these.
 */
package zendesk.messaging.android.internal.conversationscreen

import eventmodel.ItemState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only non-empty lists to [downstream].
 */
internal class NonEmptyListCollector(
    private val downstream: FlowCollector<List<ItemState>>
) : FlowCollector<List<ItemState>> {

    override suspend fun emit(value: List<ItemState>) {
        if (value.isNotEmpty()) {
            downstream.emit(value)
        }
    }
}
