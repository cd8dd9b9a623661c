/*
 * Moshi-generated adapter model mapping JSON "_id" to a nullable id and reading a non-null type
 * string.
 */
package zendesk.android.settings.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ChannelIntegration(
    @Json(name = "_id") val id: String?,
    val type: String,
)
