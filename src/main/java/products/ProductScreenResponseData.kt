/*
 * Gson model of one screen entry in a product: its name and order.
 */
package products

import com.google.gson.annotations.SerializedName

data class ProductScreenResponseData(
    @SerializedName("name") val name: String,
    @SerializedName("order") val order: Int
)
