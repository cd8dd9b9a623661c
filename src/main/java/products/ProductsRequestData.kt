/*
 * Gson-mapped request fields: a numeric product type and a platform name.
 */
package products

import com.google.gson.annotations.SerializedName

data class ProductsRequestData(
    @SerializedName("type") val type: Int,
    @SerializedName("platform") val platform: String
)
