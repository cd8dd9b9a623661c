package token

/** A server answer that carries a new token pair. */
interface TokenPayload {
    fun accessToken(): String
    fun refreshToken(): String
}
