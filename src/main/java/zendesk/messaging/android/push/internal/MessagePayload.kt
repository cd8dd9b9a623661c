/*
 * Carries one message read from JSON, with the "_id" key mapped to id; name, avatar, text and
 * media fields may be null.
 */
package zendesk.messaging.android.push.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class MessagePayload(
    @Json(name = "_id")
    val id: String,
    val authorId: String,
    val role: String,
    val name: String?,
    val avatarUrl: String?,
    val received: Double,
    val type: String,
    val text: String?,
    val mediaUrl: String?,
    val mediaType: String?,
    val mediaSize: Long?
)
