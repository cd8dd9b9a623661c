package config

/**
 * Renewal of a subscription as the server sends it (SubscriptionV3.recurringType).
 */
enum class RecurringType(val value: Int) {
    NONE(0),
    AUTO(1),
}
