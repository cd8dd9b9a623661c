/*
 * Moshi-generated adapter model where JSON "_id" maps to a non-null id, plus two boolean
 * permission flags.
 */
package zendesk.android.settings.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class IntegrationDto(
    @Json(name = "_id") val id: String,
    val canUserCreateMoreConversations: Boolean,
    val canUserSeeConversationList: Boolean,
)
