package password

import com.google.gson.annotations.SerializedName

/** The answer of auth/forgot-password/: the text that tells where the reset link went. */
data class ForgotPasswordResponse(
    @SerializedName("message")
    val message: String? = null
)
