/*
 * Holds a refresh token and an access token as mutable strings.
 */
package app.task

data class AuthV3Response(
    var refreshToken: String = "",
    var accessToken: String = "",
)
