/*
 * View holder that wraps a ConversationCellView and forwards each bind's state directly to that
 * view.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import conversationcell.ConversationCellState
import conversationcell.ConversationCellView

/**
 * Internal ViewHolder to display [ConversationCellView].
 *
 * @property conversationCellView [ConversationCellView] to display.
 */
internal class ConversationListItemViewHolder(
    private val conversationCellView: ConversationCellView,
) : ConversationsListViewHolder(conversationCellView) {

    /**
     * Keeps no copy of the state, so each call relies on the given state alone.
     */
    fun onBind(conversationCellState: ConversationCellState) {
        conversationCellView.bind(conversationCellState)
    }
}
