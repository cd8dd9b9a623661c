/*
 * Holds the inputs for one storybook preview of the root settings screen: account, subscription
 * and Shield subscription data, plus VPN slot text and version. Both time defaults are Unix
 * seconds, taken when each instance is built.
 */
package app.storybook

import auth2.Code
import shieldstate.LoadingShieldState

internal data class RootSettingsScreenTestScenario(
    val name: String,
    val isFreemium: Boolean = false,
    val userEmail: String?,
    val subscriptionState: Code,
    val shieldSubscriptionState: LoadingShieldState,
    val subscriptionPlanName: String? = "Premium",
    val isSubscriptionInfinity: Boolean = false,
    val subscriptionEndTime: Long? = System.currentTimeMillis() / 1000,
    val shieldSubscriptionPlanName: String? = "Shield",
    val shieldSubscriptionExpireTime: Long? = System.currentTimeMillis() / 1000,
    val isShieldSubscriptionInfinity: Boolean = false,
    val vpnSlotInfo: String = "3/5",
    val cancelFlow: Boolean = false,
    val version: String = "1.0.0"
)
