package zendesk.messaging.android.internal.conversationscreen

import lorlavex.model.Author
import lorlavex.model.Conversation

/**
 * Determines the most recent author that is not the current user.
 *
 * @param conversation The conversation to check.
 * @return The latest author that is not the current user, or null if none is found.
 */
internal fun mostRecentAuthorThatIsNotMySelf(conversation: Conversation?): Author? {
    val currentConversation = conversation ?: return null
    return currentConversation
        .messages()
        ?.findLast { message -> !message.isAuthoredBy(currentConversation.currentUserId()) }
        ?.author()
}
