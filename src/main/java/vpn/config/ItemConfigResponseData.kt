/*
 * Gson-mapped response grouping region entries under four keys, udp, tcp, ipsec and wg; any of the
 * lists may be null.
 */
package vpn.config

import com.google.gson.annotations.SerializedName

data class ItemConfigResponseData(
    @SerializedName("ipv4") val ipv4: String?,
    @SerializedName("domain") val domain: String?,
    @SerializedName("dns") val dns: List<String>?,
    @SerializedName("config") val config: String?,
    @SerializedName("id") val id: Int?,
    @SerializedName("online_status") val onlineStatus: Int?
)
