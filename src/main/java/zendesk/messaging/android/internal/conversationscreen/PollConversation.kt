/*
 * Collects the view model's polling flow, suspending until it ends; does nothing without a view
 * model.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.flow.collect

internal suspend fun ConversationFragment.pollConversation() {
    val flow = conversationScreenViewModel?.startPolling() ?: return
    flow.collect()
}
