/*
 * Gson model for one subscription feature entry, binding each JSON key to a property.
 */
package subscription.model

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw Long values. Status, auto-renew, gateway and recurring type stay raw Int
 * codes with no mapping here. lastOrder is the only property declared nullable.
 */
data class SubscriptionFeatureResponseData(
    // Subscription id
    @SerializedName("id")
    val id: Int,
    // Product Id
    @SerializedName("product_id")
    val productId: Int,
    // Subscription product name
    @SerializedName("name")
    val name: String,
    @SerializedName("base_transaction_id")
    val baseTransactionId: String,
    @SerializedName("status")

    val status: Int,
    @SerializedName("status_auto_renew")
    val statusAutoRenew: Int,
    @SerializedName("gateway")
    val gateway: Int,
    // Start timestamp of subscription
    @SerializedName("start_time")
    val startTime: Long,
    // Expiry timestamp of subscription
    @SerializedName("expiry_time")
    val expiryTime: Long,
    @SerializedName("recurring_type")
    val recurring: Int,
    @SerializedName("lastOrder")
    val lastOrder: SubscriptionFeatureLastOrder?
)
