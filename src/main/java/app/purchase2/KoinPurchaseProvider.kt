/*
 * Supplies the billing repository through Koin: creating the provider loads AppModule, and the
 * first getService call resolves BillingRepository and caches it.
 */
package app.purchase2

import billing.BillingRepository
import app.di8.AppModule
import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules

class KoinPurchaseProvider : PurchaseServiceProvider , KoinComponent {
    init {
        // Registers the module before the repository is resolved lazily
        loadKoinModules(
            AppModule
        )
    }
    /**
     * Null qualifier and parameters ask Koin for the plain, unqualified binding.
     */
    private val purchaseService by lazy { getKoin().get<BillingRepository>(
        BillingRepository::class,
        null,
        null) }

    override fun getService(): BillingRepository {
        return purchaseService
    }

}
