package app.query

import com.google.gson.annotations.SerializedName

/**
 * A store purchase as the app registers it with the server.
 */
data class ProductQuery(
    @SerializedName("token") val token: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("platform") val platform: String,
)
