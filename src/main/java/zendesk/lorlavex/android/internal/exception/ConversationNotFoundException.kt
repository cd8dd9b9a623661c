package zendesk.lorlavex.android.internal.exception

/**
 * Thrown to represent the case where a user attempts to find a specific conversation, but the conversation doesn't exist.
 */
internal class ConversationNotFoundException : Exception("Unable to find conversation") {
    /**
     * Empty companion gives the class a Companion that extensions can target.
     */
    companion object
}
