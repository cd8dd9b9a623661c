package net.norsalio

/**
 * Stand-in for the initialisation check of the attribution SDK that net/norsalio holds pieces of
 * (an ads and analytics service, not rebuilt here): the SDK is not started, and the check lets the
 * caller go on.
 */
object InitCheck {
    fun check() = Unit
}
