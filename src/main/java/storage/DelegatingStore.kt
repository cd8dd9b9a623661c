/*
 * Adapts BreachAlertStorage to BreachAlertGateway by forwarding each call to one storage method,
 * often under another name. The class holds no state of its own, so every value lives in the
 * storage.
 */
package storage

import app.purchase.PurchaseType
import breach.BreachAlertGateway
import datasource.BreachAlertStorage
import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/** The breach-alert gateway over its store: the products tab's seen flag, the tab's start screen, the plan, sign-out. */
class DelegatingStore(private val storage: BreachAlertStorage) : BreachAlertGateway {
    /**
     * The seen flag is stored as the products tab's clicked flag.
     */
    override fun alertSeen(): Flow<Boolean> = storage.getTabProductClicked()

    override suspend fun setAlertSeen(seen: Boolean) = storage.setTabProductClicked(seen)

    /**
     * For this gateway, sync means clearing the whole storage, not fetching anything.
     */
    override suspend fun sync() = storage.clear()

    override suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType) =
        storage.setQuaneTroHolderStartDestination(purchaseType)

    override suspend fun saveQuaneTro(subscription: SubscriptionV3) = storage.setSubscription(subscription)

    override fun observe(): Flow<SubscriptionV3?> = storage.getSubscription()

    override suspend fun saveSlot(slot: Slot) = storage.setSubscriptionSlot(slot)

    override fun slot(): Flow<Slot?> = storage.getSubscriptionSlot()

    override fun observeAlerts(): Flow<Boolean> = storage.getQuaneTroInformed()

    /**
     * The enabled switch is stored under the informed flag that observeAlerts reads.
     */
    override suspend fun setEnabled(enabled: Boolean) = storage.setQuaneTroInformed(enabled)
}
