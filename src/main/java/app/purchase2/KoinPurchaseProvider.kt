package app.purchase2

import lf.BillingRepository
import app.di8.AppModule
import s60.KoinComponent

class KoinPurchaseProvider : PurchaseServiceProvider , KoinComponent {
    init {
        // Registers the module before the repository is resolved lazily
        t60.a_2.a(
            AppModule.module
        )
    }
    /**
     * Resolved from Koin on the first getService() call, after init has registered the module;
     * later calls return that same instance.
     */
    private val purchaseService by lazy { getKoin().get<BillingRepository>(
        BillingRepository::class,
        null,
        null) }

    override fun getService(): BillingRepository {
        return purchaseService
    }

}
