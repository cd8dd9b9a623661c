/*
 * Holds the chat request payload that Gson serializes, with the xClientId property sent under the
 * JSON key threadId rather than its own name.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

internal data class ChatRequestBody(
    @SerializedName("threadId") val xClientId: String,
    @SerializedName("messages") val messages: Array<ChatRequestMessage>,
    @SerializedName("modelId") val modelId: String,
    @SerializedName("client_ip") val clientIp: String
)
