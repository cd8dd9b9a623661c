package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

/** The Shadowsocks servers of one region, as the backend sends them. */
data class ServerShadowSocksConfigsResponseData(
   @SerializedName("region")
   var region: String,
   @SerializedName("items")
   var items: List<ServerShadowSocksConfigsResponseDataItems>
)
