/*
 * Describes a proactive-message referral for JSON. Author is required, and the other fields fall
 * back to null or Intent.PROACTIVE when absent.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass
import intent.Intent

@JsonClass(generateAdapter = true)
internal data class ProactiveMessageReferralDto(
    val signedCampaignData: String? = null,
    val messages: List<MessageDto>? = null,
    val postback: PostbackDto? = null,
    val author: AuthorDto,
    val intent: Intent = Intent.PROACTIVE
)
