package client

/**
 * The app's own codes for errors found on the device before or instead of a server answer.
 * noNetwork is 1024 and unknown -1, as the error screens (app.errors.ErrorMapper) read them.
 */
object ErrorCodes {
    private const val UNKNOWN = -1
    private const val TIMEOUT = 1022
    private const val NO_NETWORK = 1024
    private const val NO_CONNECTION = 1025
    private const val UNAVAILABLE_SERVERS = 1026

    /** The server's status for an account that it has blocked (HTTP's Forbidden). */
    const val blocked = 403
    /** A refused password, which the password-reset screen shows apart. */
    const val passwordError = 1027

    fun codeUnknown() = UNKNOWN
    fun codeTimeout() = TIMEOUT
    fun codeNoNetwork() = NO_NETWORK
    fun codeNoConnection() = NO_CONNECTION
    /** No server of the picked location is online. */
    fun unavailableServers() = UNAVAILABLE_SERVERS
}
