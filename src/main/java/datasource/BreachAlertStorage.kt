package datasource

import app.purchase.PurchaseType
import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The breach-alert feature's stored state: its flags, its tab's start screen, its plan and slot. */
interface BreachAlertStorage {
    suspend fun setQuaneTroInformed(value: Boolean)
    fun getQuaneTroInformed(): Flow<Boolean>
    fun getTabProductClicked(): Flow<Boolean>
    suspend fun setTabProductClicked(value: Boolean)
    suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType)
    fun getSubscriptionSlot(): Flow<Slot?>
    suspend fun setSubscriptionSlot(slot: Slot)
    suspend fun clear()
    fun getSubscription(): Flow<SubscriptionV3?>
    suspend fun setSubscription(subscription: SubscriptionV3)
}
