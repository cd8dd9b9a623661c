package model

import com.google.gson.annotations.SerializedName

/** The answer of api/v2/slot/info/: the account's plan and the devices that hold its slots. */
data class AccountInfo(
    @SerializedName("email")
    val email: String = "",
    @SerializedName("plan")
    val plan: String = "",
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("acquired")
    val acquired: Int = 0,
    @SerializedName("devices")
    val devices: List<Device> = emptyList()
) {
    data class Device(
        @SerializedName("udid")
        val udid: String = "",
        @SerializedName("deviceName")
        val deviceName: String = ""
    )
}
