package app.paywall

import android.app.Activity
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import analytics.AnalyticsProvider
import app.analytics.events.PremiumAnalytics
import app.payment.screen.PaymentScreenViewModel
import app.purchase.model.PurchaseLocal
import app.subscription.testprobasic.PlanType
import billing.PriceProductsData
import com.constant.NavigationType
import com.user.api.UserV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The price screen's view model (app.paywall.PriceScreen): the plans that the catalogue gives
 * [screen], a purchase of one through the billing client, and its registration as the paywall
 * base does it.
 */
class PaywallViewModel(screen: String) : PaymentScreenViewModel(screen) {

    /** The screen's plans by product id; null until the catalogue has been read. */
    val priceProducts: StateFlow<Map<String, PriceProductsData>?> get() = screenState

    val isReady: StateFlow<Boolean> =
        screenState.map { it != null }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isPremium: StateFlow<Boolean> =
        featureFlags.isPaidFlow().stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val user: StateFlow<UserV2?> = userProvider.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Whether the plans' trial terms and the restore are offered. */
    val showTrialState: State<Boolean> = mutableStateOf(true)

    private val planTypeState = MutableStateFlow(PlanType.INIT)
    val planType: StateFlow<PlanType> = planTypeState

    private val selectedProduct = MutableStateFlow("")
    val selectedProductId: StateFlow<String> = selectedProduct

    /** The plan that the screen marks as chosen: the selected product's id. */
    val priceLabel: StateFlow<String> = selectedProduct

    var navigationType: NavigationType? = null
        private set

    /** Opened from the splash, the paywall has nothing under it to go back to. */
    private val resetBackStack = MutableStateFlow(false)
    val shouldResetBackStack: StateFlow<Boolean> = resetBackStack

    /** The plans shown when the screen was closed. */
    var productIds: Array<String> = arrayOf()
        private set

    init {
        // The plans are read again whenever the catalogue's prices change.
        viewModelScope.launch {
            billingClient.getService().getFlow().collectLatest { onScreenResolved(screenName) }
        }
    }

    override fun onScreenCreated(screen: String) {
        billingClient.getService().setOnPurchaseListener(screen) { purchase, _ ->
            if (purchase != null) {
                viewModelScope.launch {
                    withContext(Dispatchers.Main) { progressMutableState.tryEmit(true) }
                    refreshSubscription()
                    delay(1500)
                    completePurchase(purchase)
                }
            }
        }
        billingClient.getService().setOnPurchaseFailedListener(screen) { _, failingReason ->
            PremiumAnalytics.trackPurchaseFailed(failingReason)
            showFailedPaymentBanner(failingReason)
        }
    }

    override fun onScreenResolved(screen: String) {
        // The plans assigned to this screen; all plans when the catalogue assigns none.
        val products = billingClient.getService().getProducts(screen).ifEmpty {
            billingClient.getService().getPriceMap()
        }
        if (products.isEmpty()) PremiumAnalytics.trackTariffShowError(screen)
        mutableScreenState.value = products
        if (selectedProduct.value.isEmpty()) {
            selectedProduct.value = products.values.minByOrNull { it.screenOrder }?.productItem ?: ""
        }
    }

    fun updateNavigationType(navType: NavigationType) {
        navigationType = navType
        resetBackStack.value = navType == NavigationType.SPLASH
    }

    fun loadScreen(navType: NavigationType) {
        PremiumAnalytics.trackSalesScreenShown(navType.name)
        onScreenResolved(screenName)
    }

    fun setLaunchType(type: PlanType) {
        planTypeState.value = type
    }

    fun setProductIds(ids: Array<String>) {
        productIds = ids
    }

    fun purchaseSelected(activity: Activity) {
        purchase(activity, priceProducts.value?.get(selectedProduct.value), selectedProduct.value)
    }

    /** Buys [productId]; a retry ([tryAgain]) with no id buys the selected plan again. */
    fun purchase(activity: Activity, product: PriceProductsData?, productId: String, tryAgain: Boolean = false) {
        val id = productId.ifEmpty { selectedProduct.value }
        if (id.isEmpty()) return
        selectedProduct.value = id
        billingClient.getService().purchase(activity, product?.productItem ?: id, "", 0, screenName)
    }

    /** Registers the purchases that the store holds, as a new purchase is registered. */
    fun restorePurchases() {
        refreshSubscription()
        billingClient.getService().getPurchases().value.lastOrNull()?.let { purchase ->
            viewModelScope.launch {
                progressMutableState.tryEmit(true)
                completePurchase(purchase)
            }
        }
    }

    fun logTermsClick() {
        themeRepository.tracker().logEvent("Terms of use clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun logPrivacyClick() {
        themeRepository.tracker().logEvent("Privacy policy clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    /** A guest or a signed-out user signs in with the purchase; a signed-in user has it verified. */
    private suspend fun completePurchase(purchase: PurchaseLocal) {
        val productId = purchase.productId ?: ""
        val purchaseToken = purchase.purchaseToken ?: ""
        val current = userProvider.user.first()
        if (current == null) featureFlags.setRegistered(false)
        if (current == null || current.email == "guest") submitPaymentResult(productId, purchaseToken)
        else submitPaymentRequest(productId, purchaseToken)
    }
}
