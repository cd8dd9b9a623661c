/*
 * Holds one page of a thread's message history as Gson parses it, and toHistory converts it into
 * the domain MessageHistory. equals and hashCode compare the items array by its content.
 */
package app.chat.model

import app.aichat.AiChatMessage
import app.aichat.MessageHistory
import com.google.gson.annotations.SerializedName

internal data class MessagesHistoryResponseBody(
    @SerializedName("count") private val count: Int,
    @SerializedName("page") private val page: Int,
    @SerializedName("limit") private val limit: Int,
    @SerializedName("items") private val messages: Array<MessagesHistoryResponseBodyItems>
) {

    /**
     * Keeps the item order and copies only id, message, from and sentAt, while count, page and
     * limit are not passed on.
     */
    internal fun toHistory() = MessageHistory(
        messages.toList().map { item ->
            AiChatMessage(item.id, item.message, item.from, item.sentAt)
        }
    )

    // Arrays are compared by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessagesHistoryResponseBody

        if (count != other.count) return false
        if (page != other.page) return false
        if (limit != other.limit) return false
        if (!messages.contentEquals(other.messages)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same four fields that equals checks, multiplying by 31 at each step, so equal
        // bodies get equal hashes.
        var result = count
        result = 31 * result + page
        result = 31 * result + limit
        result = 31 * result + messages.contentHashCode()
        return result
    }

}
