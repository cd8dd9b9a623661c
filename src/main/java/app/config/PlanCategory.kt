package app.config

/**
 * Payment gateway of a subscription as the server sends it (SubscriptionV3.gateway): [value] is
 * the gateway of a subscription that no store renews any more, [label] the store's own gateway.
 */
enum class PlanCategory(val value: Int, val label: Int) {
    STORE(0, 13),

    /** STORE under the mock-location paywall's name (the gateway that the AI chat's paywall reads as STORE's value). */
    Shield(0, 13),
}
