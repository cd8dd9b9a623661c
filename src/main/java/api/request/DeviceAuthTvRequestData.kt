/*
 * Immutable Gson body carrying a token plus device details; unlike DeviceRequestData, it holds
 * appVersion as a String and requires every field at construction.
 */
package api.request

import com.google.gson.annotations.SerializedName

data class DeviceAuthTvRequestData(
    @SerializedName("token")
    val token: String,

    @SerializedName("appVersion")
    val appVersion: String,

    @SerializedName("platform")
    val platform: String,

    @SerializedName("platformVersion")
    val platformVersion: String,

    @SerializedName("timeZone")
    val timeZone: String,

    @SerializedName("deviceName")
    val deviceName: String,

    @SerializedName("udid")
    val udid: String
)
