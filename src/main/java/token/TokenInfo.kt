package token

/** The access and refresh token that a refresh hands back. */
data class TokenInfo(val accessToken: String, val refreshToken: String)
