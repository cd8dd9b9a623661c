/*
 * Holds one message item decoded by Moshi; only title and actions are required, and the other
 * fields may be null.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class MessageItemDto(
    val title: String,
    val description: String?,
    val actions: List<MessageActionDto>,
    val size: String?,
    val metadata: Map<String, Any>?,
    val mediaUrl: String?,
    val mediaType: String?
)
