package basesubscription

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow
import subscription.SubscriptionFeatures
import subscription.SubscriptionSlots

/** The account's plans as the server last gave them, and whether any of them is active. */
interface BaseSubscriptionGateway {
    suspend fun loadBaseSubscription(subscriptionId: String): AppResult<SubscriptionFeatures>
    /** Any plan active, the account's included. */
    suspend fun updateBaseSubscription(isActive: Boolean)
    /** Any add-on plan active. */
    suspend fun updateBaseSubscriptionFlags(isSubscribed: Boolean)
    fun hasActiveSubscription(): Flow<Boolean>
    /** Whether an add-on plan (Shield, breach alert, AI chat) is active, as [updateBaseSubscriptionFlags] stored it. */
    fun observeSubscription(): Flow<Boolean>
    fun observeLastSyncTime(): Flow<Long?>
    suspend fun recordSyncTime(time: Long)
    /** The device slots of the account's four plans ([token] the account's), and the time of their last load. */
    suspend fun fetchSubscriptions(token: String): AppResult<SubscriptionSlots>
    fun lastUpdate(): Flow<Long?>
    suspend fun setLastUpdate(time: Long)
    suspend fun clear()
}
