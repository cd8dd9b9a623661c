package shield

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The antivirus (shield) plan of the account, as the last subscription sync stored it. */
interface ShieldSubscriptionGateway {
    suspend fun saveShieldSubscription(subscription: SubscriptionV3)
    fun observeShieldSubscription(): Flow<SubscriptionV3?>
    /** The device slot of the plan. */
    fun observeSlot(): Flow<Slot?>
    suspend fun saveShieldSlot(slot: Slot)
    /** The licence's expiry, which the engine takes as its product code. */
    fun observeExpiry(): Flow<Long?>
    /** Whether the plan's state is loading (1) or loaded (2, 3). */
    fun subscriptionStatus(): Flow<Int>
    suspend fun setStatus(status: Int)
    /** Forgets the stored plan, as on sign-out. */
    suspend fun sync()
    /** Asks the licence server for the engine's licence of the account ([token]). */
    suspend fun fetchLicence(token: String): AppResult<ShieldLicence>
    /** Keeps the licence's expiry (read back by [observeExpiry]). */
    suspend fun storeLicenceExpiry(expiry: Long)
    /** The time of the licence's last daily check, and its keeping. */
    fun observeLastCheckTime(): Flow<Long?>
    suspend fun saveLastCheckTime(time: Long)
    /** The time of the licence key's last update. */
    fun lastLicenceUpdate(): Flow<Long?>
    /** Asks the licence server to renew the licence of the account ([token]). */
    suspend fun refreshSubscription(token: String): AppResult<Unit>
}
