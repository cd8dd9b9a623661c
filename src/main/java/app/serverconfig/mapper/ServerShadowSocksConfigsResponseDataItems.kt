/*
 * Gson model of one shadowsocks server entry. toShadowSocksConfigs copies every field except
 * countryCode into a ServerShadowSocksConfigsItem.
 */
package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

data class ServerShadowSocksConfigsResponseDataItems(
   @SerializedName("ipv4")
   var ipv4: String,
   @SerializedName("domain")
   var domain: String,
   @SerializedName("dns")
   var dns: List<String>,
   @SerializedName("countryCode")
   var countryCode: String,
   @SerializedName("port")
   var port: Int,
   @SerializedName("password")
   var password: String,
   @SerializedName("encryption")
   var encryption: String,
   @SerializedName("plugin_tls")
   var pluginTls: Int,
   @SerializedName("plugin_path")
   var pluginPath: String,
   @SerializedName("plugin_host")
   var pluginHost: String
)
