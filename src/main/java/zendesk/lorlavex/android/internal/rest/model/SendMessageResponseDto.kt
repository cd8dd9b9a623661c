/*
 * Moshi-serialized response carrying the list of messages returned after a send.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessageResponseDto(
    val messages: List<MessageDto>
)
