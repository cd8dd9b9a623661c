/*
 * Translates typing events into SendActivityData actions dispatched on the view model, mapping
 * TypingStart to TYPING_START and TypingStop to TYPING_STOP while keeping the event's conversation
 * id.
 */
package zendesk.messaging.android.internal.conversationscreen

import lorlavex.model.ActivityType
import kotlinx.coroutines.flow.FlowCollector

internal class TypingEventsCollector(
    private val viewModel: ConversationScreenViewModel
) : FlowCollector<ConversationTypingEvent> {
    override suspend fun emit(value: ConversationTypingEvent) {
        // Each event yields exactly one dispatched action, and no typing state is kept here
        // between events.
        when (value) {
            is ConversationTypingEvent.TypingStart -> viewModel.dispatchAction(
                ConversationScreenAction.SendActivityData(
                    ActivityType.TYPING_START,
                    value.conversationId
                )
            )
            is ConversationTypingEvent.TypingStop -> viewModel.dispatchAction(
                ConversationScreenAction.SendActivityData(
                    ActivityType.TYPING_STOP,
                    value.conversationId
                )
            )
        }
    }
}
