/*
 * Reports each list of item states as a messages-shown event for the conversation currently held
 * in the view model's state flow.
 */
package zendesk.messaging.android.internal.conversationscreen

import eventmodel.ItemState
import kotlinx.coroutines.flow.FlowCollector

internal class MessagesShownEventSender(
    private val viewModel: ConversationScreenViewModel
) : FlowCollector<List<ItemState>> {
    override suspend fun emit(value: List<ItemState>) {
        val conversationId = viewModel.conversationScreenStateFlow.value.conversation?.id
        // Without a conversation id, the list is dropped and nothing is dispatched.
        conversationId?.let {
            viewModel.messagingEventDispatcher.handleMessagesShownEvent(
                conversationId = it,
                messages = value
            )
        }
    }
}
