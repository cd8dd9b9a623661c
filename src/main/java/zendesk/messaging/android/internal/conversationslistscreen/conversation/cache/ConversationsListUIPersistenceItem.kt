/*
 * Serializable record pairing a conversation id with a participant name and avatar URL, both
 * optional.
 */
package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

import kotlinx.serialization.Serializable

@Serializable
internal data class ConversationsListUIPersistenceItem(
    val conversationId: String,
    val participantName: String = "",
    val avatarUrl: String = "",
)
