/*
 * Closed set of credential forms: JWT, session token, or none.
 */
package zendesk.lorlavex.android.model

internal sealed class AuthToken {
    data class Jwt(val value: String) : AuthToken()

    data class SessionToken(val value: String) : AuthToken()
    object EmptyToken : AuthToken()
}
