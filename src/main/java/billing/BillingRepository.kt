package billing

/**
 * The Amazon Appstore's billing: purchases of the store's SKUs, told to the action set with
 * [setPurchaseCompleteAction] (the purchase as JSON, then its SKU).
 */
interface BillingRepository {

    fun purchase(parentSKU: String)

    /** Must run before [fetchStoreData] and [purchase], or their answers reach nobody. */
    fun registerListener()

    fun fetchStoreData(productSkus: Set<String>)

    fun setPurchaseCompleteAction(purchaseCompleteAction: (String, String) -> Unit)
}
