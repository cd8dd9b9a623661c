/*
 * Keeps a local view of the store's catalogue and purchases for AlertManager callers. A coroutine
 * started at construction follows the product gateway, keeps only the products whose item is in
 * productIds, and publishes them with their prices. Purchases go synchronously to BillingStore,
 * and the purchase flow is updated before the screen's listener is called. Listener maps hold one
 * callback per screen, replaced each time one is set. startConnection reloads, and reset consumes,
 * the store's purchases of the same ids.
 */
package billing2

import android.app.Activity
import android.content.Context
import app.price.CurrencyFormatter
import app.purchase.model.PurchaseLocal
import billing.AlertManager
import billing.PriceProductsData
import billingstore.BillingStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import product.model.Product
import products.ProductGateway
import java.util.concurrent.ConcurrentHashMap

/**
 * The billing client over the store: the store's products are the [productIds] that the
 * catalogue lists, priced as the catalogue says; purchases go to the store and their outcome to
 * the listeners of the screen that started them.
 */
class BillingManager(
    private val context: Context,
    private val productIds: List<String>,
    private val productGateway: ProductGateway,
    private val currencyFormatter: CurrencyFormatter,
) : AlertManager {

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val products = MutableStateFlow<Array<Product>>(emptyArray())
    private val prices = MutableStateFlow<Map<String, PriceProductsData>>(emptyMap())
    private val purchases = MutableStateFlow<List<PurchaseLocal>>(emptyList())
    /**
     * Concurrent maps let listeners be set from one thread while purchase reads them from another.
     * Setting a listener again for the same screen replaces the earlier one.
     */
    private val purchaseListeners = ConcurrentHashMap<String, (PurchaseLocal?, String?) -> Unit>()
    private val failureListeners = ConcurrentHashMap<String, (PurchaseLocal?, String) -> Unit>()

    init {
        scope.launch {
            productGateway.getProducts().collect { catalogue ->
                val sold = catalogue.filter { it.item in productIds }.toTypedArray()
                products.value = sold
                // toPrice turns a price text such as 1.99 into 1990000 micro-units, or into null
                // when the text does not parse. The order -1 marks prices that are not tied to any
                // screen.
                prices.value = sold.associate { it.item to it.toPrice(-1) }
            }
        }
    }

    override fun getFlow(): StateFlow<Map<String, PriceProductsData>> = prices

    override fun getPriceMap(): Map<String, PriceProductsData> = prices.value

    /**
     * Keeps only the products that list this screen, each priced with that screen's order, then
     * sorts by that order. toMap keeps the sorted order, and products with null screens are
     * skipped.
     */
    override fun getProducts(screen: String): Map<String, PriceProductsData> =
        products.value.mapNotNull { product ->
            product.screens?.firstOrNull { it.screen == screen }?.let { product.item to product.toPrice(it.order) }
        }.sortedBy { it.second.screenOrder }.toMap()

    override fun purchase(activity: Activity, productId: String, offerToken: String, prorationMode: Int, screen: String) {
        // A product missing from the current prices fails without reaching the store, for example
        // before the catalogue first arrives.
        if (productId !in prices.value) {
            failureListeners[screen]?.invoke(null, "Product $productId is not available")
            return
        }
        val bought = BillingStore.purchase(productId)
        // When the store returns null, the purchase is reported as failed with BillingStore.UNPAID
        // as the reason.
        if (bought == null) {
            failureListeners[screen]?.invoke(null, BillingStore.UNPAID)
            return
        }
        val purchase = bought.toLocal()
        // The purchase is added to the flow before the listener runs, so a listener that reads
        // getPurchases already sees it.
        purchases.value = purchases.value + purchase
        purchaseListeners[screen]?.invoke(purchase, null)
    }

    override fun setOnPurchaseListener(screen: String, listener: (purchase: PurchaseLocal?, reason: String?) -> Unit) {
        purchaseListeners[screen] = listener
    }

    override fun setOnPurchaseFailedListener(screen: String, listener: (purchase: PurchaseLocal?, reason: String) -> Unit) {
        failureListeners[screen] = listener
    }

    override fun getPurchases(): StateFlow<List<PurchaseLocal>> = purchases

    /** The store's products here carry no offers: a purchase is of the plain product. */
    override fun getTrialOffer(): String? = null

    override fun getDiscountOffer(): String? = null

    /**
     * flowOf emits the code read once, when this is called, and then completes.
     */
    override fun storeCountryCode(): Flow<String?> = flowOf(BillingStore.countryCode())

    override fun startConnection() {
        // Replaces the whole list with the store's purchases of the sold ids.
        purchases.value = BillingStore.purchases().filter { it.productId in productIds }.map { it.toLocal() }
    }

    override fun reset() {
        // Consumes each of the store's purchases of these ids, then empties the local list.
        BillingStore.purchases().filter { it.productId in productIds }.forEach { BillingStore.consume(it.purchaseToken) }
        purchases.value = emptyList()
    }

    private fun BillingStore.Purchase.toLocal() = PurchaseLocal(orderId, productId, purchaseToken, autoRenewing)

    /** Catalogue prices are in US dollars; the value is kept in micro-units, as stores give it. */
    private fun Product.toPrice(order: Int) = PriceProductsData(
        currency = "USD",
        value = price.toBigDecimalOrNull()?.movePointRight(6)?.toLong(),
        formattedPrice = currencyFormatter.formatPrice(price, "USD"),
        introductoryPrice = introductoryPrice?.let { currencyFormatter.formatPrice(it, "USD") },
        period = periodType.ifEmpty { null },
        productItem = item,
        screenOrder = order,
    )
}
