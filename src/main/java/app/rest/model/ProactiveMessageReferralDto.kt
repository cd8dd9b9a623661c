/*
 * Serializable proactive message referral; author is the only constructor argument without a
 * default, and intent falls back to PROACTIVE.
 */
package app.rest.model

import kotlinx.serialization.Serializable

@Serializable
data class ProactiveMessageReferralDto(
    val signedCampaignData: String? = null,
    val messages: List<DeferredValue>? = null,
    val postback: Postback? = null,
    val author: Author,
    val intent: Intent = Intent.PROACTIVE
)
