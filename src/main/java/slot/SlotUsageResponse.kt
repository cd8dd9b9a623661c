package slot

import com.google.gson.annotations.SerializedName

/** The answer of api/device/device-auth-token/: the code that the TV shows for sign-in. */
data class SlotUsageResponse(
    @SerializedName("token")
    val token: String = ""
)
