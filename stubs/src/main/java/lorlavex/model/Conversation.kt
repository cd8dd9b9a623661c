package lorlavex.model

import java.io.IOException
import zendesk.lorlavex.android.model.MessageStatus

/**
 * Replacement for the support-chat SDK's conversation kit models (not in the tree; written from
 * the conversation screen's calls): a conversation of the messaging user and its messages, each
 * with its state.
 */
class Conversation(val id: String, private val userId: String, private val messageList: List<Message>) {
    fun messages(): List<Message> = messageList

    fun currentUserId(): String = userId

    fun withMessages(messages: List<Message>) = Conversation(id, userId, messages)
}

/** A message: its author, its text, its state (pending, sent, failed) and the time it was received. */
data class Message(val id: String, private val author: Author, val text: String, val status: MessageStatus, val received: Long) {
    fun author(): Author = author

    fun isAuthoredBy(userId: String): Boolean = author.userId == userId
}

data class Author(val userId: String)

/** The conversation server's refusal, with its HTTP code. */
class MessagingHttpException(val code: Int, url: String) : IOException("messaging: $code for $url")
