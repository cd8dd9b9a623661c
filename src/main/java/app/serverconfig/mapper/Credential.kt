package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

/** The VPN servers' username and password for this device (the backend's credential answer). */
data class Credential(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
)
