/*
 * Identifies the campaign a proactive message response belongs to, by string id.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProactiveMessageCampaign(
    val id: String
)
