package auth

/** The state of the signed-in session as the token's status tells it. */
enum class AuthState {
    UNKNOWN,
    VALID,
    EXPIRED;

    companion object {
        /** The status that the token store keeps ("VALID" or "EXPIRED"); anything else is UNKNOWN. */
        fun of(status: String?): AuthState = entries.firstOrNull { it.name == status } ?: UNKNOWN
    }
}
