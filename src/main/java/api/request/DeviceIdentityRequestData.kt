package api.request

import com.google.gson.annotations.SerializedName

/**
 * Request data identifying a device by its udid and name
 */
class DeviceIdentityRequestData(
    @SerializedName("udid")
    val udid: String,

    @SerializedName("deviceName")
    val deviceName: String
)
