/*
 * Holds one conversation field read from JSON: its id, type, an optional option list and an
 * optional validation pattern.
 */
package zendesk.messaging.android.internal.rest.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ConversationFieldDto(
    val id: Long,
    val type: String,
    val options: List<String>? = null,
    @Json(name = "regexp_for_validation")
    val regexp: String? = null
)
