/*
 * Slot usage counts for one feature, plus a flag read from the "device" key.
 */
package subscription.model

import com.google.gson.annotations.SerializedName

data class SubscriptionSlotType(
    @SerializedName("device")
    val acquiredByDevice: Boolean,
    @SerializedName("acquired")
    val acquired: Int,
    @SerializedName("total")
    val total: Int
)
