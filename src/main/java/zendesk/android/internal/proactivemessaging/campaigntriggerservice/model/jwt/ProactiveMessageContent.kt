/*
 * Carries a message's body as plain text in the JSON field text.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProactiveMessageContent(
    val text: String
)
