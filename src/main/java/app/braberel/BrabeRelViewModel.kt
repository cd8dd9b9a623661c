/*
 * Runs the limited-time-offer payment screen. On creation it schedules a notification and watches
 * the billing product flow; each emission re-resolves the screen's price map and rebuilds the
 * offer state that the UI reads. A buy click logs analytics, computes a discount and starts a
 * purchase through the billing service. Purchase callbacks registered in onScreenCreated go to
 * companion functions, which refresh the subscription, wait, then submit the purchase according to
 * the current user.
 */
package app.braberel

import android.app.Activity
import app.analytics.events.PremiumAnalytics
import app.navigation.NavigationRoutes
import app.notify.NotificationSender
import app.payment.screen.PaymentScreenViewModel
import app.purchase.model.PurchaseLocal
import app.subscription2.SubscriptionGateway
import billing.PriceProductsData
import com.constant.NavigationType
import com.user.api.UserV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import products.ProductGateway
import analytics.AnalyticsProvider

/**
 * Holds the offer state and the purchase callbacks for one screen, on top of the shared payment
 * screen base.
 */
class BrabeRelViewModel (
    subscriptionGateway: SubscriptionGateway,
    notificationUtilsProvider: NotificationSender,
    private val productsGateway: ProductGateway
) : PaymentScreenViewModel("lto screen android") {

    // Guarda el tipo de navegación para analytics
    private var navigationType: NavigationType? = null

    // Proveedor de notificaciones compartido en el ViewModel
    private val notificationUtils = notificationUtilsProvider
    // StateFlow que guarda la información completa de la oferta limitada
    private val limitedOfferState = MutableStateFlow<BrabeRel?>(null)

    // Expone el estado de la oferta limitada como StateFlow de solo lectura
    val limitedOffer: StateFlow<BrabeRel?> = limitedOfferState

    // Estado con información del usuario
    val userState: StateFlow<UserV2?> =
        userProvider.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Estado que indica si el usuario tiene suscripción paga
    val isPaid: StateFlow<Boolean> = featureFlags.isPaidFlow().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = true,
    )
    /**
     * The reminder is scheduled before product collection starts, and both happen once per
     * instance.
     */
    init {
        // Programa el recordatorio y empieza a escuchar los productos al iniciar el ViewModel
        scheduleReminder()
        onScreenAppeared()
    }
    private fun scheduleReminder() {
        notificationUtils.scheduleNotification(69)
    }
    private fun trackBuyClicked() {
        themeRepository.tracker().logEvent("buy button clicked - LTO", arrayOf(AnalyticsProvider.AMPLITUDE))

    }

    override fun onScreenAppeared() {
        super.onScreenAppeared()
        // Recarga la pantalla cada vez que cambian los productos
        viewModelScope.launch {
            // collectLatest restarts on each billing emission, so the price map and offer are
            // rebuilt whenever products change.
            billingClient.getService().getFlow().collectLatest {
                onScreenResolved(screenName)
            }
        }
    }
    /**
     * Suspends because it waits for the first emission of the product-id flow before logging the
     * second event.
     */
    suspend fun trackScreenShown(
        navigationType: NavigationType,
        productIdsSalesScreen: Array<String>,

        ) {
        // Stored so that later purchase-click events report the same initial screen, falling back
        // to LTO if this never ran.
        this.navigationType = navigationType
        themeRepository.tracker().logEvent("Sales screen shown - LTO", arrayOf(AnalyticsProvider.AMPLITUDE))

         themeRepository.tracker().logEventWithValues("lto_screen_shown", mapOf("event_properties__initial_screen" to NavigationRoutes.routeName(navigationType), "event_properties__product_ids_on_sales_screen" to productsGateway.getProductIds(productIdsSalesScreen).first() ), arrayOf(AnalyticsProvider.KINESIS))


    }

    /**
     * Track purchase clicked.
     */
    fun trackPurchaseClicked(duration: String, productItem: String, priceProduct: PriceProductsData?, contractDurationMonths: Int, annualMonthlyDiff: Boolean, discountPercent: String) {
        viewModelScope.launch {
            // If no product matches the item, -1 is logged as the product id.
            val productId =
                productsGateway.getProducts().first().find { it.item == productItem }?.productId
            themeRepository.tracker().logEventWithValues(if (annualMonthlyDiff) "sales_screen_continue_clicked" else "sales_plan_clicked", mapOf(
                    "event_properties__initial_screen" to NavigationRoutes.routeName(navigationType ?: NavigationType.LTO),
                    "duration" to duration,
                    "event_properties__product_id" to (productId ?: -1),
                    "event_properties__product_item" to productItem,
                    "trial duration" to contractDurationMonths,
                    "event_properties__price_local" to (priceProduct?.formattedPrice ?: ""),
                    "event_properties__currency_local" to (priceProduct?.currency ?: ""),
                    "event_properties__discount" to discountPercent,
                ), arrayOf(AnalyticsProvider.KINESIS)
            )
        }
    }

    /**
     * Refresh subscription data from payment gateway.
     */
    public override fun refreshSubscription() {
        super.refreshSubscription()
    }

    /**
     * On buy clicked.
     * Requests the purchase of the limited time offer product.
     */
    fun onBuyClicked(activity: Activity) {
        trackBuyClicked()
        // The buy click is already logged, but with no resolved offer there is nothing to
        // purchase, so the method stops here.
        val offer = limitedOffer.value ?: return
        // The discount is computed from the weekly prices, for example old 10 and new 2.5 give (10
        // - 2.5) / 10 * 100 = 75. A formatted value such as "$9.99" cannot be parsed by toFloat,
        // and the fixed fallback is used instead.
        val qt = try {
            (((offer.oldWeekPrice.toFloat() - offer.newWeekPrice.toFloat()) / offer.oldWeekPrice.toFloat()) * 100).toInt().toString()
        } catch (e: NumberFormatException) {
            "95"
        }
        // Passing true selects the event name sales_screen_continue_clicked, with duration annual
        // and 0 months.
        trackPurchaseClicked("annual", offer.productId,
            screenState.value?.get(offer.productId),
            0, true,qt, )
        billingClient.getService().purchase(activity,
            offer.productId, "", 0, screenName)
    }

    override fun onScreenResolved(screen: String) {
        // Products are looked up by a fixed screen name, not by the screen argument.
        val screenProducts = billingClient.getService().getProducts("lto screen android")
        if (screenProducts.isEmpty()) {
            // Sin productos para esta pantalla: usa el mensual como primero y el semanal como segundo
            mutableScreenState.value = billingClient.getService().getPriceMap()
                .filter { it.key == "com.android.veepn.monthly.intro" || it.key == "weekly_subscription" }
                .mapValues {
                    // Order 0 marks the monthly intro entry and order 1 the weekly one. The offer
                    // builder below selects by these orders.
                    when (it.key) {
                        "com.android.veepn.monthly.intro" -> it.value.copy(screenOrder = 0)
                        "weekly_subscription" -> it.value.copy(screenOrder = 1)
                        else -> it.value
                    }
                }
        } else {
            // When the screen has its own products, they are used unchanged with their own screen
            // orders.
            mutableScreenState.value = screenProducts
        }
        viewModelScope.launch {

            // The order-0 product supplies the intro price, the year price and the id to buy. Each
            // of these has a literal fallback when that product is missing.
            val product =  screenState.value?.values?.find { it.screenOrder == 0 }
            // The weekly price is the old price shown to the user, so a missing order-1 entry
            // yields the literal fallback.
            val weeklyPrice = screenState.value?.values?.find { it.screenOrder == 1 }?.formattedPrice ?: "$9.99"
            val currentPrice = product?.introductoryPrice ?: ""
            val maxOfferCurrentPriceTemp = product?.formattedPrice ?: "$49.99"

            val productId = product?.productItem ?: "com.android.veepn.monthly.intro"
            // Replacing the value emits a new offer to collectors of limitedOffer, and
            // onBuyClicked reads it.
            limitedOfferState.value = BrabeRel(
                oldWeekPrice = weeklyPrice ,
                newWeekPrice = currentPrice ,
                yearPrice = maxOfferCurrentPriceTemp ,
                productId = productId
            )


        }
    }

    /**
     * Limited time offer data structure.
     */
    data class BrabeRel(
        val oldWeekPrice: String,
        val newWeekPrice: String,
        val yearPrice: String,
        val productId: String,
    )

    override fun onScreenCreated(screen: String) {

        /**
         * Both listeners are keyed by screen name and point back to this instance through the
         * companion functions.
         */
        billingClient.getService().apply {
            setOnPurchaseListener(screen,
                { purchaseResult, requestId -> onPurchaseResult(this@BrabeRelViewModel, purchaseResult, requestId) })
            setOnPurchaseFailedListener(screen,
                { _, failingReason -> onPurchaseError(this@BrabeRelViewModel, null, failingReason) })

        }

    }

    companion object {

        private fun onPurchaseError(
            vm: BrabeRelViewModel,
            requestId: String?,
            failingReason: String,
        ) {
            // The failure is tracked first, then a banner with the same reason is shown. requestId
            // is not used.
            PremiumAnalytics.trackPurchaseFailed(failingReason)
            vm.showFailedPaymentBanner(failingReason)


        }

        private fun onPurchaseResult(
            vm: BrabeRelViewModel,
            purchaseResult: PurchaseLocal?,
            requestId: String?
        ) {
            // A null purchase result is ignored, with no progress shown and no submission made.
            purchaseResult?.let { result ->
                vm.viewModelScope.launch {

                    // The progress flag is emitted on Main before the subscription refresh.
                    withContext(Dispatchers.Main) {
                        vm.progressMutableState.tryEmit(true)
                    }
                    vm.refreshSubscription()

                    // Waits 1.5 seconds after requesting the refresh, before reading the user
                    // state.
                    delay(1500)

                    val productId = result.productId ?: ""
                    val purchaseToken = result.purchaseToken ?: ""

                    // With no user, the logged-in flag is cleared and the result path is used. A
                    // user whose email equals guest also takes the result path. Any other user
                    // takes the request path.
                    if (vm.userState.first() == null) {
                        vm.featureFlags.setLoggedIn(false)

                        vm.submitPaymentResult(productId, purchaseToken)
                    } else {
                        if (vm.userState.first()?.email.equals("guest")) {
                            vm.submitPaymentResult(productId, purchaseToken)
                        } else {
                            vm.submitPaymentRequest(productId, purchaseToken)
                        }
                    }

                }
            }
        }
    }
}
