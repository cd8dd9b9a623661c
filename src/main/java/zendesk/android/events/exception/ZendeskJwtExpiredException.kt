package zendesk.android.events.exception

/**
 * Thrown to represent the case where a user attempts to authenticate with an expired JWT token.
 */
internal class ZendeskJwtExpiredException : Exception("The JWT has expired") {
    /**
     * Has the same message as JwtIsExpiredException, so only the type tells them apart.
     */
    private companion object
}
