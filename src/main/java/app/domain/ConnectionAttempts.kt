package app.domain

/** The connect attempts of the session: the user's cancel of a connect that is still being set up ends them. */
object ConnectionAttempts {
    /** When the user last cancelled a connect (ms), 0 before any. */
    var cancelledAt = 0L
        private set

    fun cancel() {
        cancelledAt = System.currentTimeMillis()
    }
}
