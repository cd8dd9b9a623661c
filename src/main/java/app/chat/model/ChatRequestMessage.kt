/*
 * Holds one role-and-content message, which Gson serializes inside a chat request body.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

internal data class ChatRequestMessage(
    @SerializedName("role") val role: String,
    @SerializedName("content") val content: String
)
