package errorcodes

/**
 * Codes of the sign-in errors that screens treat apart. TOKEN is the server's answer to a
 * token that is no longer accepted: its HTTP status, and the header that says the session is over.
 */
enum class ErrorCodeHolder(val code: Int, val headerKey: String) {
    TOKEN(401, "X-Token-Expired");

    companion object {
        /** The error was already shown by the VPN's own dialogs. */
        const val VPN_ERROR_CODE = 1030
        /** A message to show once, not a field error. */
        const val eventStatusCode = 1031
        const val UNAUTHORIZED_TOKEN_ERROR = 401
        const val OBSOLETE_TOKEN_ERROR = 410
        const val PHONE_FORMAT_ERROR = 1032
    }
}
