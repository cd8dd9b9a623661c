package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

/** One set of free IKEv2 servers: each item's address, ip and dns. */
data class FreemiumConfigs(
    @SerializedName("items") val items: List<Item>,
) {
    data class Item(
        @SerializedName("address") val address: String,
        @SerializedName("ip") val ip: String?,
        @SerializedName("dns") val dns: List<String>,
    )
}
