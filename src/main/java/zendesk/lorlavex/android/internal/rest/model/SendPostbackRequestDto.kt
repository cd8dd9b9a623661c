/*
 * Moshi-serialized request body pairing an author with a postback to send.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendPostbackRequestDto(
    val author: AuthorDto,
    val postback: PostbackDto
)
