package shield

import kotlinx.coroutines.flow.Flow
import subscription.SubscriptionV3

/** The antivirus (shield) plan of the account, as the last subscription sync stored it. */
interface ShieldSubscriptionGateway {
    suspend fun saveShieldSubscription(subscription: SubscriptionV3)
    fun observeShieldSubscription(): Flow<SubscriptionV3?>
    /** Forgets the stored plan, as on sign-out. */
    suspend fun sync()
}
