/*
 * Holds one purchase record as four nullable fields, each mapped by Gson to a JSON key of the same
 * name.
 */
package app.purchase.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PurchaseLocal(
    @Expose @SerializedName("orderId") var orderId: String?,
    @Expose @SerializedName("productId") var productId: String?,
    @Expose @SerializedName("purchaseToken") var purchaseToken: String?,
    @Expose @SerializedName("autoRenewing") var autoRenewing: Boolean?
)
