/*
 * Drives a premium purchase screen. On creation it logs a shown event and starts watching the
 * billing service's flow. Each emission re-picks the pending tariff from billing products, the
 * price map or the product gateway, depending on locale support and subscription state. A purchase
 * click buys the pending tariff's product with a chosen offer token, and the listener set by
 * observePurchaseResult then shows progress, refreshes the subscription, waits and routes the
 * result by user kind. Shield, subscription and user states are exposed as StateFlows collected in
 * viewModelScope.
 */
package app.premium

import android.app.Activity
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.config.PlanCategory
import app.config.PlanType
import gateway.FavoritesGateway
import app.locale.LocaleUtils
import app.payment.screen.PaymentScreenViewModel
import products.ProductGateway
import shield.ShieldSubscriptionGateway
import basesubscription.BaseSubscriptionGateway
import app.subscription2.SubscriptionGateway
import billing.PriceProductsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class MockLocationPremiumViewModel(
    subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val productGateway: ProductGateway,
    private val gateway: FavoritesGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
) : PaymentScreenViewModel(SCREEN_NAME) {

    /**
     * Suspends until the user flow emits its first value and returns it, which may be null.
     */
    suspend fun getUser() = userProvider.user.first()

    fun onPurchaseClick(activity: Activity) {
        showToast(activity)
    }

    private fun showToast(activity: Activity) {
        if (billingClient.getService().getTrialOffer().isNullOrEmpty() || billingClient.getService().getDiscountOffer().isNullOrEmpty()) {
            // An empty offer token is sent when either offer is missing, so the trial token is
            // used only when both the trial and discount offers are non-empty. The product id
            // falls back to an empty string when no tariff is pending.
            billingClient.getService().purchase(
                activity = activity,
                productId = (getPendingTariff().value as PriceProductsData?)?.productItem ?: "",
                offerToken = "",
                prorationMode = 0,
                screen = screenName
            )
        } else {
            billingClient.getService().purchase(
                activity = activity,
                productId = (getPendingTariff().value as PriceProductsData?)?.productItem ?: "",
                offerToken = billingClient.getService().getTrialOffer()!!,
                prorationMode = 0,
                screen = screenName
            )
        }
    }

    fun makePurchase(
        productId: String,
        purchaseToken: String,
        coroutineScope: CoroutineScope?
    ) {
        // A caller-supplied scope ties the submission to that coroutine; with null it runs in
        // viewModelScope.
        val scope = coroutineScope ?: viewModelScope
        scope.launch {
            // A missing user and a user whose email is exactly guest both go to
            // submitPaymentResult; every other user goes to submitPaymentRequest. The user flow is
            // read again for each check.
            if (userProvider.user.first() == null) {
                submitPaymentResult(productId, purchaseToken)
            } else {
                if (userProvider.user.first()?.email.equals("guest")) {
                    submitPaymentResult(productId, purchaseToken)
                } else {
                    submitPaymentRequest(productId, purchaseToken)
                }
            }
        }
    }

    /**
     * Logs the same click event twice: a spaced name goes to one analytics provider and a
     * snake-case name to the other.
     */
    fun trackPremiumClicked() {
        themeRepository.tracker().logEvent(
            eventName = "GPS location premium screen clicked",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )

        themeRepository.tracker().logEvent(
            eventName = "gps_location_premium_screen_clicked",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackPremiumShown() {
        themeRepository.tracker().logEvent(
            eventName = "GPS location premium screen shown",
            providers = arrayOf(AnalyticsProvider.AMPLITUDE)
        )

        themeRepository.tracker().logEvent(
            eventName = "gps_location_premium_screen_shown",
            providers = arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun observeScreenPrice(screen: String) {
        viewModelScope.launch {
            // Only the first subscription emission is read. A null subscription does not match the
            // free status, so it takes the second branch.
            val subscription = subscriptionGateway.subscriptionAccountFlow().first()
            val shieldSubscription = subscription?.gateway == PlanCategory.Shield.value

            // Supported locales price from the billing service; the rest price from the product
            // gateway.
            if (LocaleUtils.isSupported()) {
                if (subscription?.status == PlanType.Free.value && !shieldSubscription) {
                    val alertManagerProducts =
                        billingClient.getService().getProducts("Mock gps no Google Subs aos")
                    // The tariff becomes the first product with screenOrder 0, or null if none has
                    // it, even when the map is not empty.
                    if (alertManagerProducts.isNotEmpty()) {
                        getPendingTariff().value =
                            alertManagerProducts.values.firstOrNull { it.screenOrder == 0 }
                    } else {
                        // Keeps only one fixed annual key from the price map and resets its
                        // screenOrder to 0. If that key is absent, a hard-coded tariff is used,
                        // here with formattedPrice $29.99.
                        val productsMap =
                            billingClient.getService().getPriceMap().filterKeys { it == "com.android.veepn.annual.4" }
                                .mapValues { it.value.copy(screenOrder = 0) }
                        getPendingTariff().value = productsMap["com.android.veepn.annual.4"]
                            ?: PriceProductsData(formattedPrice = "$29.99", productItem = "com.android.veepn.annual.4")
                    }
                } else {
                    val alertManagerProducts =
                        billingClient.getService().getProducts("Mock gps with Google Subs aos")
                    if (alertManagerProducts.isNotEmpty()) {
                        getPendingTariff().value =
                            alertManagerProducts.values.firstOrNull { it.screenOrder == 0 }
                    } else {
                        val productsMap =
                            billingClient.getService().getPriceMap().filterKeys { it == "com.android.veepn.annual.2" }
                                .mapValues { it.value.copy(screenOrder = 0) }
                        getPendingTariff().value = productsMap["com.android.veepn.annual.2"]
                            ?: PriceProductsData(formattedPrice = "$49.99", productItem = "com.android.veepn.annual.2")
                    }
                }
            } else {
                val products = productGateway.getProducts().first()
                // Flattens every product's screens array into one list; products with null screens
                // are skipped.
                val screens = products.mapNotNull { it.screens }.flatMap { it.asList() }

                if (subscription?.status == PlanType.Free.value && !shieldSubscription) {
                    val screen =
                        screens.firstOrNull { it.screen == "Breach no Google Subs aos" }
                    val product =
                        products.firstOrNull { it.item == screen?.product }
                    // The price gets a dollar prefix, so a product price of 39.99 shows as $39.99.
                    // A missing screen or product falls back to the fixed id and price.
                    getPendingTariff().value =
                        PriceProductsData(
                            formattedPrice = "$" + (product?.price ?: "49.99"),
                            productItem = screen?.product ?: "com.android.veepn.annual.2"
                        )
                } else {
                    val screen =
                        screens.firstOrNull { it.screen == "Breach with Google Subs aos" }
                    val product =
                        products.firstOrNull { it.item == screen?.product }
                    getPendingTariff().value =
                        PriceProductsData(
                            formattedPrice = "$" + (product?.price ?: "29.99"),
                            productItem = screen?.product ?: "com.android.veepn.annual.4"
                        )
                }
            }
        }
    }

    fun observePurchaseResult(screen: String) {
        // Listeners are registered per screen name, and a null purchase is ignored.
        billingClient.getService().setOnPurchaseListener(screen) { purchase, _ ->
            purchase?.let {
                viewModelScope.launch(scopeContext) {
                    // Progress is emitted on the main dispatcher before the refresh starts.
                    withContext(Dispatchers.Main) { progressMutableState.tryEmit(true) }
                    refreshSubscription()
                    // Waits 1.5 seconds after refreshSubscription before submitting.
                    delay(1500L)
                    // Passing this makes the submission a child of this coroutine rather than of
                    // viewModelScope. Null ids and tokens become empty strings.
                    makePurchase(it.productId ?: "", it.purchaseToken ?: "", this)
                }
            }
        }

        billingClient.getService().setOnPurchaseFailedListener(screen) { _, reason ->
            showFailedPaymentBanner(reason)
        }
    }

    fun observePriceUpdate() {
        viewModelScope.launch {
            // collectLatest restarts only this block on each emission. Each observeScreenPrice
            // call launches its own coroutine in viewModelScope, so a newer emission does not
            // cancel an earlier price lookup.
            billingClient.getService().getFlow().collectLatest {
                observeScreenPrice(screenName)
            }
        }
    }

    /**
     * Starts collecting at once and reads 0 until the gateway emits.
     */
    val shieldState = shieldSubscriptionGateway.observeShieldSubscription()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Because this is a getter, each read calls stateIn again and starts another eager collection
     * in viewModelScope with initial value null; userFlow below behaves the same way.
     */
    val subscriptionFlow
        get() = baseSubscriptionGateway.observeSubscription()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val userFlow
        get() = userProvider.user
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    companion object {

        const val SCREEN_NAME = "Mock Location Premium Screen"
    }

    /**
     * Runs after the property initializers above, so shieldState is already collecting. Price
     * observation begins as soon as the view model is created.
     */
    init {
        trackPremiumShown()
        observePriceUpdate()
    }
}
