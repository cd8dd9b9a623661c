/*
 * Gson-mapped entry holding a region and its item list, which may be null.
 */
package vpn.config

import com.google.gson.annotations.SerializedName

data class ConfigV2ResponseData(
    @SerializedName("region") val region: String,
    @SerializedName("items") val itemData: List<ItemConfigResponseData>?
)
