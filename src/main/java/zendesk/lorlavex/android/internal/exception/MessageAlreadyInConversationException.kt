/*
 * Internal exception whose message is fixed; it takes no arguments.
 */
package zendesk.lorlavex.android.internal.exception

internal class MessageAlreadyInConversationException : Exception("Message already in conversation") {
    companion object
}
