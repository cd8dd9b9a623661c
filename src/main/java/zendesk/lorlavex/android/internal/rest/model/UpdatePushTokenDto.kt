/*
 * JSON body holding a push notification token and an integration ID, both nullable.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UpdatePushTokenDto(
    val pushNotificationToken: String?,
    val integrationId: String?
)
