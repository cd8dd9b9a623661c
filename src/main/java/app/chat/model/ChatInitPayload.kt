package app.chat.model

import com.google.gson.annotations.SerializedName

/** One event of the reply stream: the id of the reply it belongs to and a piece of its text. */
data class ChatInitPayload(
    @SerializedName("threadId") val threadId: String?,
    @SerializedName("content") val content: String?
)
