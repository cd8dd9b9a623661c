/*
 * Supplies a BillingRepository whose methods all do nothing, and getService returns the same
 * instance every time.
 */
package app.purchase2

import billing.BillingRepository

class NoOpPurchaseProvider : PurchaseServiceProvider {
    private val service = NoOpPurchaseService()

    override fun getService(): BillingRepository {
        return service
    }

    /**
     * Because every method is empty, purchases never run and any purchase-complete action passed
     * in is dropped and never called.
     */
    inner class NoOpPurchaseService : BillingRepository {
        override fun purchase(parentSKU: String) {
        }

        override fun registerListener() {
        }

        override fun fetchStoreData(productSkus: Set<String>) {
        }

        override fun setPurchaseCompleteAction(purchaseCompleteAction: (String, String) -> Unit) {
        }
    }
}
