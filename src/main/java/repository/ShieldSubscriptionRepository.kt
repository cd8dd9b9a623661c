/*
 * Defines the stored shield subscription state. Each value is written through a suspending setter
 * and read as a Flow to collect. The slot, subscription, times and product code are nullable in
 * their flows; the loaded flag is a plain Int.
 */
package repository

import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The stored shield subscription, its device slot, licence times and product code. */
interface ShieldSubscriptionRepository {
    suspend fun setSubscriptionSlot(slot: Slot)
    suspend fun setShieldSubscriptionLoaded(loaded: Int)
    suspend fun setShieldSubscription(subscription: SubscriptionV3)
    suspend fun setShieldLicenceTime(time: Long)
    suspend fun setProductCode(code: Long)
    suspend fun clear()
    fun observeSubscriptionSlot(): Flow<Slot?>
    fun observeShieldSubscription(): Flow<SubscriptionV3?>
    fun observeShieldLoaded(): Flow<Int>
    fun observeShieldLicenceTime(): Flow<Long?>
    fun observeShieldLicenceUpdateTime(): Flow<Long?>
    fun observeProductCode(): Flow<Long?>
}
