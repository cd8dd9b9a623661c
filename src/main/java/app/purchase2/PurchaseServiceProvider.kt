package app.purchase2

import billing.BillingRepository

/**
 * Hands out the Amazon Appstore billing, or one that does nothing where the build has no Amazon
 * store.
 */
interface PurchaseServiceProvider {
    fun getService(): BillingRepository
}
