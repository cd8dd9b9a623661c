package zendesk.lorlavex.android.internal.exception

/**
 * Thrown when a user attempts to authenticate with a user JWT that is expired.
 */
internal class JwtIsExpiredException : Exception("The JWT has expired") {
    /**
     * Private and empty, so no code outside this class can reach it.
     */
    private companion object
}
