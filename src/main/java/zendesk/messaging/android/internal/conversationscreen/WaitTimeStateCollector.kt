/*
 * Copies each emitted wait time state into the screen state flow, changing only waitTimeState.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import zendesk.ui.android.conversation.waittimebanner.WaitTimeState

internal class WaitTimeStateCollector(
    private val viewModel: ConversationScreenViewModel
) : FlowCollector<WaitTimeState> {

    override suspend fun emit(value: WaitTimeState) {
        // Because update applies its lambda atomically and retries on contention, concurrent
        // changes to other fields are preserved.
        viewModel._conversationScreenStateFlow.update { state ->
            state.copy(waitTimeState = value)
        }
    }
}
