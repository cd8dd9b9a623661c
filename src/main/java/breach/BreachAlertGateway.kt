package breach

import app.purchase.PurchaseType
import kotlinx.coroutines.flow.Flow

/** The breach-alert feature's state that the bottom bar reads: whether its alert was seen. */
interface BreachAlertGateway {
    fun alertSeen(): Flow<Boolean>

    suspend fun setAlertSeen(seen: Boolean)

    /** Forgets the breach-alert state of the signed-in account (sign-out). */
    suspend fun sync()

    /** Sets the screen that the breach-alert tab opens on, as the plan allows. */
    suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType)
}
