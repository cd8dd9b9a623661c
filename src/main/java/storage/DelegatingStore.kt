package storage

import app.purchase.PurchaseType
import breach.BreachAlertGateway
import datasource.BreachAlertStorage
import kotlinx.coroutines.flow.Flow

/** The breach-alert gateway over its store: the products tab's seen flag, the tab's start screen, sign-out. */
class DelegatingStore(private val storage: BreachAlertStorage) : BreachAlertGateway {
    override fun alertSeen(): Flow<Boolean> = storage.getTabProductClicked()

    override suspend fun setAlertSeen(seen: Boolean) = storage.setTabProductClicked(seen)

    override suspend fun sync() = storage.clear()

    override suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType) =
        storage.setQuaneTroHolderStartDestination(purchaseType)
}
