/*
 * Wraps only the client details, which a Moshi-generated adapter writes under a single client key.
 */
package zendesk.lorlavex.android.internal.rest.user.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import zendesk.lorlavex.android.internal.rest.model.ClientDto

@JsonClass(generateAdapter = true)
data class LogoutRequestBody(
    @Json(name = "client") val client: ClientDto
)
