/*
 * Pairs a message's author with its content; Moshi maps it to and from a JSON object.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProactiveMessage(
    val author: ProactiveMessageAuthor,
    val content: ProactiveMessageContent
)
