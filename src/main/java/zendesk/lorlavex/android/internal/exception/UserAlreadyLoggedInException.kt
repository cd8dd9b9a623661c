package zendesk.lorlavex.android.internal.exception

/**
 * Thrown when the authenticated user tries to log in again.
 */
internal class UserAlreadyLoggedInException : Exception("The user with the JWT is already logged in") {
    /**
     * Empty companion gives the class a Companion that extensions can target.
     */
    companion object
}
