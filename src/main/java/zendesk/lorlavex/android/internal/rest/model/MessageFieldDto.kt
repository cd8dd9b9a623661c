/*
 * Holds one message field decoded by Moshi; only id, name, label and type are required, and the
 * rest may be null.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi reads the id from the "_id" key.
 */
@JsonClass(generateAdapter = true)
internal data class MessageFieldDto(
    @Json(name = "_id") val id: String,
    val name: String,
    val label: String,
    val type: String,
    val metadata: Map<String, Any>?,
    val placeholder: String?,
    val text: String?,
    val minSize: Int?,
    val maxSize: Int?,
    val email: String?,
    val options: List<MessageFieldOptionDto>?,
    val select: List<MessageFieldOptionDto>?,
    val selectSize: Int?
)
