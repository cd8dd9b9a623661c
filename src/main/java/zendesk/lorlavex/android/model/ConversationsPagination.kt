package zendesk.lorlavex.android.model

import com.squareup.moshi.JsonClass

/**
 * A paginated list of conversations.
 *
 * @param conversations the list of conversations
 * @param hasMore a boolean indicating if there are more conversations available
 */
@JsonClass(generateAdapter = true)
internal data class ConversationsPagination(
    val conversations: List<Conversation>,
    val hasMore: Boolean
)
