/*
 * Holds a name and label pair; both are required when decoded.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class MessageFieldOptionDto(
    val name: String,
    val label: String
)
