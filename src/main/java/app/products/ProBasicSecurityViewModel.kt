/*
 * Runs a paywall screen: it picks the tariff to show and buy, starts store purchases and submits
 * finished or restored purchases. The init block logs the shown event and calls onScreenAppeared,
 * which re-runs onScreenResolved on every emission of the billing service flow. onScreenResolved
 * writes getPendingTariff(), and launchPurchase reads it back to choose the SKU. Purchases
 * reported to the listener from onScreenCreated, and those found by restorePurchases, both end in
 * handleUser. The shield, base and user flows start collecting when the view model is built, so
 * each holds its initial value (0, null, null) until the source emits.
 */
package app.products

import android.app.Activity
import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.config.PlanCategory
import app.config.PlanType
import app.locale.LocaleUtils.isSupported
import app.payment.screen.PaymentScreenViewModel
import app.subscription2.SubscriptionGateway
import basesubscription.BaseSubscriptionGateway
import billing.PriceProductsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import products.ProductGateway
import shield.ShieldSubscriptionGateway

class ProBasicSecurityViewModel(
    shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val productsGateway: ProductGateway,
    subscriptionGateway: SubscriptionGateway,
    baseSubscriptionGateway: BaseSubscriptionGateway,
) : PaymentScreenViewModel("Pro Basic Security Google") {

    /**
     * Uses SharingStarted.Eagerly with 0 as the first value, so readers see 0 until the shield
     * gateway reports a status.
     */
    val shieldState =
        shieldSubscriptionGateway.subscriptionStatus().stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            0,
        )

    /**
     * Holds null until the base subscription gateway emits, so readers must handle a missing
     * subscription.
     */
    val baseState = baseSubscriptionGateway.observeSubscription().stateIn(
        viewModelScope, SharingStarted.Eagerly, null
    )

    // One state flow is created with the view model and shared by every access.
    val userFlow = userProvider.user.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null,
        )

    /**
     * The shown event is logged before onScreenAppeared starts the flow collection, so it is
     * logged once for each view model instance.
     */
    init {
        trackProTestScreenShown()
        onScreenAppeared()
    }

    public override fun onScreenAppeared() {
        super.onScreenAppeared()
        // collectLatest cancels a running collector block when a new value arrives; each emission
        // triggers onScreenResolved again, which launches its own coroutine.
        viewModelScope.launch {
            billingClient.getService().getFlow().collectLatest {
                onScreenResolved()
            }
        }
    }

    fun onPurchaseClicked(activity: Activity) {
        launchPurchase(activity)
    }

    private fun launchPurchase(activity: Activity) {
        // Uses the product of the pending tariff, then the first key of the screen state map. It
        // falls back to the annual SKU when neither is available.
        val currentSku = (getPendingTariff().value as? PriceProductsData)?.productItem
            ?: screenState.value?.keys?.firstOrNull()
            ?: "com.android.veepn.annual.4"

        // Any SKU chosen above is passed straight to the billing service, tagged with this
        // screen's name.
        billingClient.getService().purchase(activity, currentSku, "", 0, screenName)
    }

    /** Registers the purchase that the store holds, as a new purchase is registered. */
    fun restorePurchases() {
        // The refresh runs even when the store holds no purchase; with an empty purchase list, the
        // refresh is the only effect.
        refreshSubscription()
        // Only the last purchase in the list is registered, read once from the current value of
        // the purchases state.
        billingClient.getService().getPurchases().value.lastOrNull()?.let {
            viewModelScope.launch {
                progressMutableState.tryEmit(true)
                handleUser(it.productId.orEmpty(), it.purchaseToken.orEmpty())
            }
        }
    }

    // Guests and signed-out users take a different submission path than registered accounts.
    suspend fun handleUser(productId: String, purchaseToken: String) {
        // first() takes the current user once and does not keep observing; a later sign-in does
        // not change this call.
        val user = userProvider.user.first()
        // The email is compared with "guest" exactly, so any other value counts as a registered
        // account.
        val isGuest = user?.email == "guest"

        if (user == null || isGuest) {
            submitPaymentResult(productId, purchaseToken)
            return
        }

        submitPaymentRequest(productId, purchaseToken)
    }

    fun trackCreateAccountPopupClosed() {
        themeRepository.analytics().trackEvent(
            "create_account_popup_close_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountClicked() {
        // Reports the same click twice, once to Amplitude under a readable name and once to
        // Kinesis under a snake_case name.
        themeRepository.analytics().trackEvent(
            "User dialog create account clicked",
            AnalyticsProvider.AMPLITUDE
        )

        themeRepository.analytics().trackEvent(
            "create_account_popup_create_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountPopupShown() {
        themeRepository.analytics().trackEvent(
            "create_account_popup_shown",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackAichatPremiumClicked() {
        themeRepository.analytics().trackEvent("aichat premium clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackProTestScreenShown() {
        themeRepository.analytics().trackEvent(
            "Test Pro Basic Security screen shown",
            AnalyticsProvider.AMPLITUDE
        )
    }

    override fun onScreenResolved(screen: String) {
        viewModelScope.launch {
            // The subscription is read once for each resolution; later changes are picked up only
            // when onScreenResolved runs again.
            val subscriptionStatus = subscriptionGateway.currentSubscription().first()
            // A subscription whose gateway matches the STORE plan category label blocks the
            // winback ("no Google") branch below.
            val isGoogleSubscriptionCanceled = subscriptionStatus?.gateway == PlanCategory.STORE.label
            // With locale support, billing-service products are used; without it, the tariff is
            // built from the product gateway's screen list.
            if (isSupported()) {
                // Winback branch: needs a non-null subscription whose status equals
                // WINBACK_ELIGIBLE and whose gateway is not the store label.
                if (subscriptionStatus != null && subscriptionStatus.status == PlanType.WINBACK_ELIGIBLE.value && !isGoogleSubscriptionCanceled) {
                    val noGoogleScreenName = "Pro Basic Security no Google"
                    val noGoogleScreenProducts = billingClient.getService().getProducts(noGoogleScreenName)
                    if (noGoogleScreenProducts.isEmpty()) {
                        // No products configured for this screen: fall back to the annual product.
                        val products = billingClient.getService().getPriceMap()
                        // At most one entry remains, and its screenOrder is reset to 0. When the
                        // price map has no annual key, the hard-coded $29.99 annual tariff is
                        // used.
                        val filteredProducts = products.filterKeys { it == "com.android.veepn.annual.4" }
                            .mapValues { (_, product) ->
                                product.copy(screenOrder = 0)
                            }
                        getPendingTariff().value = filteredProducts["com.android.veepn.annual.4"]
                            ?: PriceProductsData(formattedPrice = "$29.99", productItem = "com.android.veepn.annual.4")
                        return@launch
                    }
                    // Takes the first product with screenOrder 0. If none has it, for example
                    // orders 1 and 2, the pending tariff becomes null and launchPurchase falls
                    // back to the first screen state key.
                    getPendingTariff().value = noGoogleScreenProducts.values.firstOrNull { it.screenOrder == 0 }
                } else {
                    val screenName = "Pro Basic Security Google"
                    val screenProducts = billingClient.getService().getProducts(screenName)
                    if (screenProducts.isEmpty()) {
                        // No products configured for this screen: fall back to the annual product.
                        val products = billingClient.getService().getPriceMap()
                        val filteredProducts = products.filterKeys { it == "com.android.veepn.annual.4" }
                            .mapValues { (_, product) ->
                                product.copy(screenOrder = 0)
                            }
                        getPendingTariff().value = filteredProducts["com.android.veepn.annual.4"]
                            ?: PriceProductsData(formattedPrice = "$29.99", productItem = "com.android.veepn.annual.4")
                        return@launch
                    }
                    // Same rule as the winback branch: a missing screenOrder 0 product leaves the
                    // pending tariff null.
                    getPendingTariff().value = screenProducts.values.firstOrNull { it.screenOrder == 0 }
                }
            } else {
                val allProducts = productsGateway.getProducts().first()
                // Each product may carry an array of screens. Products with none are skipped, and
                // the rest are flattened into one list.
                val screens = allProducts.mapNotNull { it.screens }.flatMap { it.asList() }

                if (subscriptionStatus != null && subscriptionStatus.status == PlanType.WINBACK_ELIGIBLE.value && !isGoogleSubscriptionCanceled) {
                    val noGoogleScreen = screens.firstOrNull { it.screen == "Breach no Google Subs aos" }
                    // The price comes from the product whose item matches the product named by
                    // that screen.
                    val noGoogleProduct = allProducts.firstOrNull { it.item == noGoogleScreen?.product }
                    val price = noGoogleProduct?.price ?: "49.99"
                    // The dollar sign is added here, so a gateway price of "49.99" becomes
                    // "$49.99". A missing product falls back to that same text.
                    val formattedPrice = "$" + price
                    val productItem = noGoogleScreen?.product ?: "com.android.veepn.annual.4"

                    getPendingTariff().value = PriceProductsData(
                        formattedPrice = formattedPrice,
                        productItem = productItem
                    )
                } else {
                    // Default path: the "with Google" screen entry is used, and the fallback price
                    // is "29.99" instead of "49.99".
                    val withGoogleScreen = screens.firstOrNull { it.screen == "Breach with Google Subs aos" }
                    val withGoogleProduct = allProducts.firstOrNull { it.item == withGoogleScreen?.product }
                    val price = withGoogleProduct?.price ?: "29.99"
                    val formattedPrice = "$" + price
                    val productItem = withGoogleScreen?.product ?: "com.android.veepn.annual.4"

                    getPendingTariff().value = PriceProductsData(
                        formattedPrice = formattedPrice,
                        productItem = productItem
                    )
                }
            }

        }
    }

    /**
     * Listeners are registered under the screen name passed in. A null purchase is ignored, and
     * the listener's second argument is not used.
     */
    override fun onScreenCreated(screen: String) {
        val billingManager = billingClient.getService()
        billingManager.setOnPurchaseListener(screen) { purchase, _ ->
            purchase?.let {
                // The loading flag is emitted on the Dispatchers.Main context before the refresh.
                // Submission waits a fixed 1500 ms after the refresh. A null product id or token
                // is submitted as an empty string.
                viewModelScope.launch(scopeContext + Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        progressMutableState.tryEmit(true)
                    }
                    refreshSubscription()
                    delay(1500)

                    handleUser(it.productId.orEmpty(), it.purchaseToken.orEmpty())
                }
            }
        }
        // Only the failure reason is passed to the banner; the first argument is ignored.
        billingManager.setOnPurchaseFailedListener(screen) { _, failingReason ->
            showFailedPaymentBanner(failingReason)
        }
    }
}
