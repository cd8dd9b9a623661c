/*
 * Request body for the refresh call. Gson writes each property under its SerializedName key, and
 * every field defaults to zero or an empty string.
 */
package refreshtoken

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequestData(
    @SerializedName("appVersion")
    var appVersion: Int = 0,
    @SerializedName("platform")
    var platform: String = "",
    @SerializedName("platformVersion")
    var platformVersion: String = "",
    @SerializedName("timeZone")
    var timeZone: String = "",
    @SerializedName("deviceName")
    var deviceName: String = "",
    @SerializedName("udid")
    var udid: String = ""
)
