package config

/**
 * The store that bills a subscription as the server sends it (SubscriptionV3.statusAutoRenew).
 */
enum class StoreType(val value: Int) {
    NONE(0),
    GOOGLE_PLAY(1),
}
