package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the conversation ids of the states of [source], skipping states without one.
 */
public class ConversationIdFlow (
    private val source: Flow<ConversationScreenState>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts collecting source again through a new ConversationIdCollector.
        source.collect(ConversationIdCollector(collector))
    }
}
