/*
 * Gson request body that carries region, protocol, an integer type and a nullable publicKey, each
 * under a JSON key of the same name.
 */
package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

data class ServerConfigRequestData(
    @SerializedName("region")
    val region: String,
    @SerializedName("protocol")
    val protocol: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("publicKey")
    val publicKey: String?
)
