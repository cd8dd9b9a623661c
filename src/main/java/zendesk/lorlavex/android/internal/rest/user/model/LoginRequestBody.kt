/*
 * Carries userId and client details, plus optional appUserId and sessionToken that default to
 * null, for a Moshi-generated JSON adapter using the same key names.
 */
package zendesk.lorlavex.android.internal.rest.user.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import zendesk.lorlavex.android.internal.rest.model.ClientDto

@JsonClass(generateAdapter = true)
data class LoginRequestBody(
    @Json(name = "userId") val userId: String,
    @Json(name = "client") val client: ClientDto,
    @Json(name = "appUserId") val appUserId: String? = null,
    @Json(name = "sessionToken") val sessionToken: String? = null
)
