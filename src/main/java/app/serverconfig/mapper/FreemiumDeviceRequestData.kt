package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

/** What the app tells the backend of this device when it registers it for the free servers. */
data class FreemiumDeviceRequestData(
    @SerializedName("version") val version: String,
    @SerializedName("deviceOs") val deviceOs: String,
    @SerializedName("model") val model: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("name") val name: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("language") val language: String,
)
