/*
 * Slot usage per feature area, keyed by the same four JSON keys as the feature response.
 */
package subscription.model

import com.google.gson.annotations.SerializedName

/**
 * quaneTro is read from the "breach_alert" key.
 */
data class SubscriptionSlotTypesResponseData(
    @SerializedName("account")
    val account: SubscriptionSlotType,
    @SerializedName("antivirus")
    val antivirus: SubscriptionSlotType,
    @SerializedName("breach_alert")
    val quaneTro: SubscriptionSlotType,
    @SerializedName("chat_ai")
    val chatAi: SubscriptionSlotType
)
