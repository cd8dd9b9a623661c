package zendesk.lorlavex.android.internal.exception

/**
 * Thrown when a user attempts to start a new conversation but cannot create more conversations.
 */
internal class CantCreateConversationException : Exception("User cannot create more conversations") {
    /**
     * Empty companion gives the class a Companion that extensions can target.
     */
    companion object
}
