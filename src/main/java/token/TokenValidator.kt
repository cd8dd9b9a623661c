package token

import com.google.gson.JsonParser
import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * Tells whether an access token (a JWT) can still be sent: its "exp" lies ahead, or, when it has
 * none, it was issued ("iat") less than [tokenMaxAge] hours ago. Tokens are kept and sent with the
 * [bearerToken] prefix.
 */
class TokenValidator(
    private val tokenMaxAge: Long,
    private val bearerToken: String
) {

    fun normalize(token: String): String =
        if (token.isEmpty() || token.startsWith(bearerToken)) token else bearerToken + token

    fun isValid(token: String): Boolean {
        val payload = try {
            val part = token.removePrefix(bearerToken).split(".")[1]
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(part))).asJsonObject
        } catch (e: Exception) {
            return false
        }
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val expiresAt = when {
            payload.has("exp") -> payload.get("exp").asLong
            payload.has("iat") -> payload.get("iat").asLong + TimeUnit.HOURS.toSeconds(tokenMaxAge)
            else -> return false
        }
        return expiresAt > nowSeconds
    }
}
