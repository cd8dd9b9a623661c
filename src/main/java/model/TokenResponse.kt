package model

import com.google.gson.annotations.SerializedName
import token.TokenPayload

/** The answer of v3/token/: a new access and refresh token. */
data class TokenResponse(
    @SerializedName("access")
    val access: String = "",
    @SerializedName("refresh")
    val refresh: String = ""
) : TokenPayload {
    override fun accessToken() = access
    override fun refreshToken() = refresh
}
