package shield

import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The antivirus (shield) plan of the account, as the last subscription sync stored it. */
interface ShieldSubscriptionGateway {
    suspend fun saveShieldSubscription(subscription: SubscriptionV3)
    fun observeShieldSubscription(): Flow<SubscriptionV3?>
    /** The device slot of the plan. */
    fun observeSlot(): Flow<Slot?>
    /** The licence's expiry, which the engine takes as its product code. */
    fun observeExpiry(): Flow<Long?>
    /** Whether the plan's state is loading (1) or loaded (2, 3). */
    fun subscriptionStatus(): Flow<Int>
    /** Forgets the stored plan, as on sign-out. */
    suspend fun sync()
}
