/*
 * Drives a paywall screen across two stores. It picks the store from the package name, starts
 * monthly or annual purchases, and turns store callbacks into a server verification. The outcome
 * of that verification reaches the UI through loading, success and failure channels. Listeners
 * registered at construction feed completed purchases into verifyAndConfirmPurchase after a short
 * delay. A replayed price map serves both the UI and every analytics event. The buy methods set
 * launchScreen and selectedSecondaryProduct first, so later analytics without a purchase refer to
 * the chosen plan.
 */
package app.paywall2

import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.purchase2.PurchaseServiceProvider
import analytics.AnalyticsProvider
import app.foreground.AppUtils
import app.task.AccountGateway
import app.base.BaseViewModel
import billing.PriceProductsData
import app.device2.DeviceUtils
import flavor.BuildFlavor
import app.catalog.BillingManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import products.ProductGateway
import app.purchase.model.PurchaseLocal
import coroutine.request.RequestHandler
import app.error.AutoConnectRequest
import result.Success
import result.onSuccessOrFailure
import app.subscription2.ReleaseSlotUseCase
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.subscription2.VerifyPurchaseUseCase
import subscriptionstate.InitialSubscriptionState
import subscriptionstate.SubscriptionState

class PaywallViewModel(
    private val getSubscriptionInteractor: VerifyPurchaseUseCase,
    private val appUtilsProvider: AppUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val authGateway: AccountGateway,
    private val subscriptionGateway: SubscriptionGateway,
    private val googleBillingApi: BillingManager,
    private val bralaTorApi: PurchaseServiceProvider,
    private val getSubscriptionStateInteractorImpl: SubscriptionStatusUseCase,
    private val releaseVpnSubscriptionSlotsInteractor: ReleaseSlotUseCase,
    private val productsGateway: ProductGateway
) : BaseViewModel() {

    // --- Flows / events ---
    private val _purchaseSuccess = Channel<Unit>()
    /**
     * The three channels use the default rendezvous capacity, so trySend only delivers when a
     * collector is already waiting; an event sent while nobody collects is dropped rather than
     * buffered.
     */
    private val purchaseSuccessFlow: Flow<Unit> = _purchaseSuccess.receiveAsFlow()

    private val _purchaseFailure = Channel<Unit>()
    private val purchaseFailureFlow: Flow<Unit> = _purchaseFailure.receiveAsFlow()

    private val _loading = Channel<Boolean>()
    private val loadingFlow: Flow<Boolean> = _loading.receiveAsFlow()

    /** product id of the plan selected last, used as fallback key for analytics */
    private var selectedSecondaryProduct: String = ""

    /** used to track entry screen in analytics */
    private var launchScreen: String = ""

    /** purchases result map emitted (Google or Amazon) for UI */
    private val _purchaseResults = MutableSharedFlow<Map<String, PriceProductsData>>(
        replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Both register calls are non-suspending, so the listeners are in place, in this order, before
     * the account load starts within this single coroutine.
     */
    init {
        viewModelScope.launch {
            registerAmazonPurchaseListener()
            registerGooglePriceScreenListeners()
            authGateway.loadAccount()
        }
    }

    // --- Server verification ---
    private suspend fun verifyAndConfirmPurchase(
        productData: String,
        signature: String,
        productId: String,
        purchaseToken: String,
        purchase: PurchaseLocal?
    ) {
        // Awaits the verification use case and branches on the result. Success ends loading, emits
        // a success event and logs a server response, while failure ends loading and emits a
        // failure event. The Amazon path passes purchase as null.
        val request = VerifyPurchaseUseCase.VerifyPurchaseRequest(
            signature,
            productData,
            productId,
            purchaseToken
        )

        RequestHandler.handle(getSubscriptionInteractor, request).await()
            .onSuccessOrFailure(
                { onVerificationSuccess(purchase) },
                { list -> onVerificationFailed(list) }
            )
    }

    private fun onVerificationSuccess(purchase: PurchaseLocal?) {
        _loading.trySend(false)
        _purchaseSuccess.trySend(Unit)
        // handleServerResponse launches its own coroutine, so this returns without waiting for the
        // analytics to be built.
        handleServerResponse("success", purchase)
    }

    private fun onVerificationFailed(product: List<*>) {
        _loading.trySend(false)
        _purchaseFailure.trySend(Unit)
    }

    // --- Small getters (UI) ---
    fun getPurchaseResultFlow(): SharedFlow<Map<String, PriceProductsData>> = _purchaseResults

    // --- Analytics helpers ---
    private suspend fun getAnalyticsPropertiesForPurchase(purchase: PurchaseLocal?): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()

        // first() suspends until a price map has been emitted at least once; after that, replay of
        // 1 makes it return the latest map immediately.
        val pricesMap = getPurchaseResultFlow().first()
        // Without a purchase, the key falls back to the plan chosen last by a buy method, e.g. a
        // failure after startBuyAnnual looks up veepn.2020.account.1year.7days_trial.
        val priceData = pricesMap[purchase?.productId ?: selectedSecondaryProduct]

        // productId -> item index
        val products = productsGateway.getProducts().first()
        // The item of the product with that id, or -1 when no product matches.
        val productItem = products.find { it.productId == (purchase?.productId ?: selectedSecondaryProduct) }?.item ?: -1

        // When the price map has no entry for the key, none of these properties is set and an
        // empty map is returned, so only the caller's added properties are sent.
        priceData?.let {
            // A period such as P1M becomes monthly and P1Y becomes annual; an unknown value like
            // P3D passes through unchanged, and a missing one becomes an empty string.
            val duration = convertPeriodAbbreviationToDuration(it.freeTrialPeriod ?: "")
            val trialDuration = it.introductoryPrice ?: ""
            map["event_properties__initial_screen"] = launchScreen
            map["event_properties__duration"] = duration
            map["event_properties__trial_duration"] = trialDuration
            map["event_properties__product_id"] = productItem
            map["event_properties__product_item"] = purchase?.productId ?: selectedSecondaryProduct
            map["event_properties__price_local"] = it.formattedPrice
            map["event_properties__gateway"] = "13"
            map["event_properties__discount"] = 0
            map["event_properties__transaction_id"] = purchase?.orderId ?: ""
        }

        return map
    }

    // --- Purchase error reporting ---
    private suspend fun pushFailedPaymentAnalytics(reason: String?) {
        // No purchase is passed, so the lookup uses selectedSecondaryProduct and the transaction
        // id is an empty string.
        val properties = getAnalyticsPropertiesForPurchase(null)
        properties["event_properties__payment_response"] = "failure"
        properties["failure_reason"] = reason
        getAmplitudes().getLogger().track(
            "payment_window_result",
            properties,
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Runs before loading starts and before server verification, so it records the store's success
     * whatever the server later answers.
     */
    private suspend fun pushSuccessPaymentAnalytics(purchase: PurchaseLocal) {
        val logger = getAmplitudes().getLogger()
        val properties = getAnalyticsPropertiesForPurchase(purchase)
        properties["event_properties__payment_response"] = "success"
        logger.track("payment_window_result", properties, arrayOf(AnalyticsProvider.KINESIS))
    }

    fun handleSalesScreenShow(placement: String) {
        // On the amazonStore flavor the referrer event goes to Amplitude only; every other flavor
        // also sends it to Firebase.
        val providers = if (BuildFlavor.matches("amazonStore"))
            arrayOf(AnalyticsProvider.AMPLITUDE) else arrayOf(AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE)

        getAmplitudes().getLogger().logEvent("Premium screen shown", "referrer", placement, providers)
        getAmplitudes().getLogger().logEvent("premium_screen_shown", arrayOf(AnalyticsProvider.FIREBASE))

        viewModelScope.launch {
            val logger = getAmplitudes().getLogger()
            // Resolves the two fixed product ids through the gateway and reports only the first
            // result the flow emits.
            val ids = productsGateway.getProductIds(
                arrayOf("veepn.2020.account.1month.7days_trial", "veepn.2020.account.1year.7days_trial")
            ).first()
            val eventProperties = mapOf(
                "event_properties__initial_screen" to placement,
                "event_properties__product_ids_on_sales_screen" to ids
            )
            logger.track("sales_screen_shown", eventProperties, arrayOf(AnalyticsProvider.KINESIS))
        }
    }

    /**
     * The purchase may be null, in which case the properties fall back to selectedSecondaryProduct
     * as in getAnalyticsPropertiesForPurchase.
     */
    fun handleServerResponse(result: String, purchase: PurchaseLocal?) {
        viewModelScope.launch {
            val properties = getAnalyticsPropertiesForPurchase(purchase)
            properties["event_properties__server_response"] = result
            getAmplitudes().getLogger().track("server_response", properties, arrayOf(AnalyticsProvider.KINESIS))
        }
    }

    fun handlePriceClickEventWatcher(
        duration: String,
        productItem: String,
        priceData: PriceProductsData?,
        trialDuration: Int,
        discountPercent: String,
        launchType: String
    ) {
        viewModelScope.launch {
            val products = productsGateway.getProducts().first()
            // A product that is not found gives event_properties__product_id -1, and absent price
            // data gives empty price and currency strings.
            val product = products.find { it.productId == productItem }
            val productId = product?.item
            val logger = getAmplitudes().getLogger()
            val eventProperties = mapOf(
                "event_properties__initial_screen" to launchType,
                "duration" to duration,
                "event_properties__product_id" to (productId ?: -1),
                "event_properties__product_item" to productItem,
                "trial duration" to trialDuration,
                "event_properties__price_local" to (priceData?.formattedPrice ?: ""),
                "event_properties__currency_local" to (priceData?.currency ?: ""),
                "event_properties__discount" to discountPercent
            )
            logger.track("sales_plan_clicked", eventProperties, arrayOf(AnalyticsProvider.KINESIS))
        }
    }

    private fun handleCurrencyWatcherIfNeeded(
        productTimeDiff: String,
        productId: String,
        priceData: PriceProductsData?,
        trialDuration: Int,
        discount: String,
        launchScreen: String
    ) {
        // Logs the Amplitude tariff event at once, then hands off to the Kinesis click event,
        // whose product lookup runs in its own coroutine.
        getAmplitudes().getLogger().logEvent(
            "Tariff button clicked",
            "tariff",
            productTimeDiff,
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        handlePriceClickEventWatcher(productTimeDiff, productId, priceData, trialDuration, discount, launchScreen)
    }

    private fun convertPeriodAbbreviationToDuration(value: String): String {
        return when (value) {
            "P1W" -> "weekly"
            "P1M" -> "monthly"
            "P1Y" -> "annual"
            else -> value
        }
    }

    // Publishes the current price map: store prices on Google, fixed prices on Amazon
    private fun updatePurchaseResults() {
        // Google prices come from the billing manager's current map, and the Amazon branch emits
        // two fixed prices. tryEmit cannot fail here because the buffer drops the oldest value,
        // keeping only the newest map for replay.
        if (getStoreType() != StoreType.AMAZON_STORE) {
            _purchaseResults.tryEmit(googleBillingApi.alertManager().getPriceMap())
            return
        }
        _purchaseResults.tryEmit(
            mapOf(
                "veepn.2021.account.1year.7days_trial" to PriceProductsData(null, null, "66.99$"),
                "veepn.2021.account.1month.7days_trial" to PriceProductsData(null, null, "10.99$")
            )
        )
    }

    // --- Amazon listeners ---
    private fun registerAmazonPurchaseListener() {
        // Each Amazon callback shows loading, waits 1500 ms, then verifies with the fixed package
        // name and the token amazon. data and signature must be non-null, or the !! throws inside
        // the coroutine.
        bralaTorApi.alertManager().addListener { signature, data ->
            viewModelScope.launch {
                _loading.trySend(true)
                delay(1500)
                verifyAndConfirmPurchase(
                    data!!,
                    signature!!,
                    "com.amazon.firesticktv.vpn",
                    "amazon",
                    null
                )
            }
        }
    }

    // --- Google listeners (price screen) ---
    private fun registerGooglePriceScreenListeners() {
        val manager = googleBillingApi.alertManager()

        // completed purchase: report it, then verify it on the server
        manager.addPriceListener("price screen android") { purchase, _ ->
            if (purchase != null) {
                // Only a non-null purchase starts this path; success analytics are sent first,
                // then loading is shown and verification runs after 1500 ms.
                viewModelScope.launch {
                    pushSuccessPaymentAnalytics(purchase)
                    _loading.trySend(true)
                    delay(1500)
                    verifyAndConfirmPurchase(
                        purchase.productId ?: "",
                        purchase.purchaseToken ?: "",
                        appUtilsProvider.getPackageName(),
                        deviceUtilsProvider.getStoreName(),
                        purchase
                    )
                }
            }
        }

        viewModelScope.launch {
            // Each emission of the manager's flow republishes the price map, so the replayed value
            // follows the store's latest prices.
            manager.getFlow().collectLatest {
                updatePurchaseResults()
            }
        }

        // failed purchase
        manager.addListener("price screen android") { _, reason ->
            viewModelScope.launch {
                // The reason may be null and is stored as failure_reason as given.
                pushFailedPaymentAnalytics(reason)
            }
        }
    }

    // --- Buy flows used by UI ---
    fun startBuyMonthly(activity: Activity, placement: String) {
        // Both fields are set before any coroutine starts, so analytics built later without a
        // purchase look up this plan.
        launchScreen = placement
        selectedSecondaryProduct = "veepn.2020.account.1month.7days_trial"

        viewModelScope.launch {
            // The click analytics wait for the first price map, while the purchase below starts
            // immediately without waiting for them.
            val prices = _purchaseResults.first()
            handleCurrencyWatcherIfNeeded(
                productTimeDiff = "monthly",
                productId = "veepn.2020.account.1month.7days_trial",
                priceData = prices["veepn.2020.account.1month.7days_trial"],
                trialDuration = 0,
                discount = "0",
                launchScreen = placement
            )
        }

        // The store type is read from the package name at call time; the when covers both enum
        // values.
        when (getStoreType()) {
            StoreType.AMAZON_STORE -> {
                bralaTorApi.alertManager().purchase("veepn.2021.account.1month.7days_trial")
            }
            StoreType.GOOGLE_STORE -> {
                googleBillingApi.alertManager().purchase(
                    activity,
                    "veepn.2020.account.1month.7days_trial",
                    "",
                    0,
                    "price screen android"
                )
            }
        }
    }

    fun startBuyAnnual(activity: Activity, placement: String) {
        // Follows the same order as startBuyMonthly for the yearly plan: fields first, analytics
        // in a coroutine, then the purchase started at once.
        launchScreen = placement
        selectedSecondaryProduct = "veepn.2020.account.1year.7days_trial"

        viewModelScope.launch {
            val prices = _purchaseResults.first()
            handleCurrencyWatcherIfNeeded(
                productTimeDiff = "annual",
                productId = "veepn.2020.account.1year.7days_trial",
                priceData = prices["veepn.2020.account.1year.7days_trial"],
                trialDuration = 0,
                discount = "0",
                launchScreen = placement
            )
        }

        when (getStoreType()) {
            StoreType.AMAZON_STORE -> {
                bralaTorApi.alertManager().purchase("veepn.2021.account.1year.7days_trial")
            }
            StoreType.GOOGLE_STORE -> {
                googleBillingApi.alertManager().purchase(
                    activity,
                    "veepn.2020.account.1year.7days_trial",
                    "",
                    0,
                    "price screen android"
                )
            }
        }
    }

    // Other helpers
    fun getStoreType(): StoreType {
        // Only an exact package name match selects Amazon; any other package name counts as
        // Google.
        return if (appUtilsProvider.getPackageName() == "com.amazon.firesticktv.vpn") {
            StoreType.AMAZON_STORE
        } else {
            StoreType.GOOGLE_STORE
        }
    }

    // Small helpers for UI to subscribe
    fun getPurchaseFailureFlow(): Flow<Unit> = purchaseFailureFlow
    fun getLoadingFlow(): Flow<Boolean> = loadingFlow

    // Each subscription update is resolved to its state; failures fall back to the initial state
    fun getSubscriptionStateFlow(): StateFlow<SubscriptionState> {
        // Each emitted subscription info is resolved by the status use case, and any non-Success
        // result maps to InitialSubscriptionState. That state is also the value before the first
        // emission. Eagerly starts collecting in viewModelScope at once, even before anyone
        // subscribes.
        return subscriptionGateway.getSubscriptionStates()
            .map { info ->
                val result = RequestHandler.handle(
                    getSubscriptionStateInteractorImpl,
                    SubscriptionStatusUseCase.SubscriptionStatusRequest(info)
                ).await()
                if (result is Success) result.data.subscriptionState else InitialSubscriptionState()
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, InitialSubscriptionState())
    }

    fun getPurchaseSuccessFlow(): Flow<Unit> = purchaseSuccessFlow

    fun releaseOccupiedVpnSlots() {
        // Fire-and-forget: the coroutine awaits the release request and does nothing with its
        // result.
        viewModelScope.launch {
            RequestHandler.handle(releaseVpnSubscriptionSlotsInteractor, AutoConnectRequest()).await()
        }
    }

    fun restorePurchases() {
        bralaTorApi.alertManager().restore()
    }

    fun queryAmazonProducts() {
        // Queries the same two product ids that the Amazon branches of the buy methods purchase.
        bralaTorApi.alertManager().query(
            listOf("veepn.2021.account.1month.7days_trial", "veepn.2021.account.1year.7days_trial")
        )
    }

    /**
     * With only two values, the when expressions in the buy methods need no else branch.
     */
    enum class StoreType { GOOGLE_STORE, AMAZON_STORE }
}
