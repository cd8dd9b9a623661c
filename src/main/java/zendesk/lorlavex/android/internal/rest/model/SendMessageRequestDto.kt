/*
 * Moshi-serialized request body pairing an author with a message to send.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessageRequestDto(
    val author: AuthorDto,
    val message: SendMessageDto
)
