package app.error

/** The result of a request that completes without a value. */
class AuthFailure {
    override fun toString() = "AuthFailure"
}
