/*
 * Mirrors each conversation screen state into the view model's event message list, converting
 * every message with toEventsMessage.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MessagesShownEventDataUpdater(
    private val viewModel: ConversationScreenViewModel
) : FlowCollector<ConversationScreenState> {
    override suspend fun emit(state: ConversationScreenState) {
        viewModel.eventMessagesFlow
            .update {
                // A state without a conversation or without messages resets the list to empty.
                state.conversation?.messages?.map { viewModel.toEventsMessage(it) } ?: emptyList()
            }
    }
}
