/*
 * Groups one campaign with a list of messages, each holding an author and content.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProactiveMessageResponse(
    val campaign: ProactiveMessageCampaign,
    val messages: List<ProactiveMessage>
)
