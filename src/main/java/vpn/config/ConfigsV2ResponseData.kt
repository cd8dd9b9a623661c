/*
 * Gson-serialized request body carrying a username, password and public key under identical JSON
 * names.
 */
package vpn.config

import com.google.gson.annotations.SerializedName

data class ConfigsV2ResponseData(
    @SerializedName("udp") val udp: List<ConfigV2ResponseData>?,
    @SerializedName("tcp") val tcp: List<ConfigV2ResponseData>?,
    @SerializedName("ipsec") val ipsec: List<ConfigV2ResponseData>?,
    @SerializedName("wg") val wg: List<ConfigV2ResponseData>?
)
