/*
 * Wraps the integer from a last order's JSON "type" key.
 */
package subscription.model

import com.google.gson.annotations.SerializedName

@JvmInline
value class SubscriptionFeatureLastOrder(
    @SerializedName("type")
    val type: Int
)
