package zendesk.messaging.android.internal.conversationslistscreen.list

/**
 * View types supported in the list of conversations.
 */
internal enum class ConversationsListCellViewType {
    /**
     * Each value maps to one view holder: conversation rows and the load-more row.
     */
    CONVERSATION,
    LOAD_MORE,
}
