package app.serverconfig.mapper

import com.google.gson.annotations.SerializedName

/**
 * What the backend answers to the device registration: the device's access token and, for the
 * free servers, its VPN username and password.
 */
data class Token(
    @SerializedName("accessToken") val accessToken: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?,
)
