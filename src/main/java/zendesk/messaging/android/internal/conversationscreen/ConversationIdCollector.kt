package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the conversation id of each state to [downstream], skipping states without one.
 */
public class ConversationIdCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<ConversationScreenState> {

    override suspend fun emit(value: ConversationScreenState) {
        // States that repeat the same id emit it again, because nothing here removes duplicates.
        value.conversation?.id?.let {
            downstream.emit(it)
        }
    }
}
