package billing

import android.app.Activity
import app.purchase.model.PurchaseLocal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's billing client: the prices of the store's products and purchases through the store.
 * Listeners are kept per screen name, one of each kind, and hear the outcome of the purchases
 * that their screen starts.
 */
interface AlertManager {

    /** Prices by store product id, published again on every change of the catalogue. */
    fun getFlow(): StateFlow<Map<String, PriceProductsData>>

    fun getPriceMap(): Map<String, PriceProductsData>

    /** The prices that the catalogue lists for [screen], with their order on it. */
    fun getProducts(screen: String): Map<String, PriceProductsData>

    fun purchase(activity: Activity, productId: String, offerToken: String, prorationMode: Int, screen: String)

    fun setOnPurchaseListener(screen: String, listener: (purchase: PurchaseLocal?, reason: String?) -> Unit)

    fun setOnPurchaseFailedListener(screen: String, listener: (purchase: PurchaseLocal?, reason: String) -> Unit)

    /** The purchases the store holds for this user. */
    fun getPurchases(): StateFlow<List<PurchaseLocal>>

    /** The store's offer tokens of the product on sale: its trial and its discount; null without one. */
    fun getTrialOffer(): String?

    fun getDiscountOffer(): String?

    /** The country of the store's account (an ISO code), once the store tells it. */
    fun storeCountryCode(): Flow<String?>

    /** Connects to the store and reads the purchases it holds. */
    fun startConnection()

    /** The debug panel's reset: the purchases that the store holds consumed, so that none is restored and each can be bought again. */
    fun reset()
}
