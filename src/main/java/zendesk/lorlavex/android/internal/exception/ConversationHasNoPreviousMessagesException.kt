package zendesk.lorlavex.android.internal.exception

/**
 * Thrown when a user attempts to load more messages but the conversation has no previous messages.
 */
internal class ConversationHasNoPreviousMessagesException : Exception("The conversation has no previous messages") {
    /**
     * Empty companion gives the class a Companion that extensions can target.
     */
    companion object
}
