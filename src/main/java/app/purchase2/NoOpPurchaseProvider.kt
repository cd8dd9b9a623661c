package app.purchase2

import lf.BillingRepository

class NoOpPurchaseProvider : PurchaseServiceProvider {
    private val service = NoOpPurchaseService()

    override fun getService(): BillingRepository {
        return service
    }

    /**
     * Every method is empty, so loading SKUs never invokes the purchase-complete action and
     * callers get no result.
     */
    inner class NoOpPurchaseService : BillingRepository {
        override fun reset() {
        }

        override fun loadProductSkus(productSkus: Set<String?>) {
        }

        override fun setPurchaseCompleteAction(purchaseCompleteAction: (purchase: MPurchase?, exception: Exception?) -> Unit) {
        }

        override fun setParentSku(parentSKU: String) {
        }


    }
}
