/*
 * Carries the action id of a postback, read from and written to JSON through Moshi.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PostbackDto(
    val actionId: String
)
