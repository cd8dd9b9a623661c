package app.config

/**
 * Status of a subscription as the server sends it (SubscriptionV3.status).
 */
enum class PlanType(val value: Int) {
    DEFAULT(0),
    SUBSCRIPTION(1),

    /** A cancelled subscription that the win-back offer may still bring back. */
    WINBACK_ELIGIBLE(2),

    /** DEFAULT under the mock-location paywall's name (the status that the AI chat's paywall reads as DEFAULT). */
    Free(0);

    companion object {
        /** The status of a subscription in force. */
        fun active() = SUBSCRIPTION.value
    }
}
