package breach

import app.purchase.PurchaseType
import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The breach-alert feature's state: whether the bottom bar's alert was seen, its plan as the last subscription sync stored it. */
interface BreachAlertGateway {
    fun alertSeen(): Flow<Boolean>

    suspend fun setAlertSeen(seen: Boolean)

    /** Forgets the breach-alert state of the signed-in account (sign-out). */
    suspend fun sync()

    /** Sets the screen that the breach-alert tab opens on, as the plan allows. */
    suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType)

    suspend fun saveQuaneTro(subscription: SubscriptionV3)

    fun observe(): Flow<SubscriptionV3?>

    /** The plan's device slots, as the slots' load stored them. */
    suspend fun saveSlot(slot: Slot)

    fun slot(): Flow<Slot?>

    /** Whether the user turned breach alerts on (the products screen's offer), false until then. */
    fun observeAlerts(): Flow<Boolean>

    suspend fun setEnabled(enabled: Boolean)
}
