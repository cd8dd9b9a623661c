package vpn.config

import com.google.gson.annotations.SerializedName

/**
 * Data class toString prints the password, so avoid logging instances.
 */
data class ConfigWgRequestData(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("publicKey") val publicKey: String
)
