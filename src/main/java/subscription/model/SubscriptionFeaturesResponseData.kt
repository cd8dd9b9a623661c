/*
 * Groups one subscription feature entry per product area under the response's JSON keys.
 */
package subscription.model

import com.google.gson.annotations.SerializedName

/**
 * Note that quaneTro is filled from the "breach_alert" key.
 */
data class SubscriptionFeaturesResponseData(
    @SerializedName("account")
    val account: SubscriptionFeatureResponseData,
    @SerializedName("antivirus")
    val antivirus: SubscriptionFeatureResponseData,
    @SerializedName("breach_alert")
    val quaneTro: SubscriptionFeatureResponseData,
    @SerializedName("chat_ai")
    val chatAi: SubscriptionFeatureResponseData
)
