package app.billing

import kotlinx.coroutines.flow.Flow

/**
 * What the device keeps of the account's subscriptions as a whole: whether any (or any besides the
 * VPN one) is active, and when they and the slots were last loaded.
 */
interface SubscriptionStatusSource {
    val hasAnyActiveSubscription: Flow<Boolean>
    suspend fun setHasAnyActiveSubscription(value: Boolean)
    val hasAnyNonVpnActiveSubscription: Flow<Boolean>
    suspend fun setHasAnyNonVpnActiveSubscription(value: Boolean)
    val lastSubscriptionLoadTimeStamp: Flow<Long>
    suspend fun setLastSubscriptionLoadTimeStamp(value: Long)
    val lastSlotLoadTimeStamp: Flow<Long>
    suspend fun setLastSlotLoadTimeStamp(value: Long)
    suspend fun clear()
}
