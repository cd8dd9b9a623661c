/*
 * Holds one history item as Gson maps it, with JSON keys such as sent_at and receiver_entity_type
 * mapped to camelCase properties, and only receiverId declared nullable.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

internal data class MessagesHistoryResponseBodyItems(
    @SerializedName("id") val id: String,
    @SerializedName("message") val message: String,
    @SerializedName("type") val type: String,
    @SerializedName("from") val from: String,
    @SerializedName("receiver_entity_type") val receiverType: String,
    @SerializedName("receiver_entity_id") val receiverId: String?,
    @SerializedName("sent_at") val sentAt: String
)
