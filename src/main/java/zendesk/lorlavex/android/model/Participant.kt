package zendesk.lorlavex.android.model

import bt.i_2
import java.time.LocalDateTime

/**
 * Represents a participant in a [Conversation].
 *
 * @param id is the id of the participant.
 * @param userId is the user id of the participant.
 * @param unreadCount is the number of messages in the conversation that the user hasn't read yet.
 * @param lastRead is the date of the last message the participant read.
 */
@i_2(generateAdapter = true)
data class Participant(
    val id: String,
    val userId: String,
    val unreadCount: Int,
    val lastRead: LocalDateTime?
)
