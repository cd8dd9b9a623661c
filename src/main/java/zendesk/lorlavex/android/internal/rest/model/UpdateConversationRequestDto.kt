/*
 * JSON body pairing a required client with optional metadata that defaults to null.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdateConversationRequestDto(
    val client: ClientDto,
    val metadata: Map<String, Any?>? = null
)
