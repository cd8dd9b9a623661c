/*
 * Drives a purchase screen for a shield subscription bundle. Gateway flows are turned into eagerly
 * started StateFlows that the UI reads. Each billing-service emission starts a chain:
 * onScreenResolved looks up the subscription code, and when that coroutine ends, prices and the
 * pending tariff are loaded to match it. openPurchase later buys the product the pending tariff
 * names. A completed purchase goes through onUserLogin and connectUser to be submitted; a failed
 * one shows a banner.
 */
package app.antivirus

import android.app.Activity
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.config.PlanType
import app.error.onSuccessOrFailure
import app.locale.LocaleUtils
import billing.PriceProductsData
import app.payment.screen.PaymentScreenViewModel
import app.purchase.model.PurchaseLocal
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import auth2.Code
import subscription.Slot
import auth2.SevenUnits
import auth2.ThirteenUnits
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shield.ShieldSubscriptionGateway
import subscription.SubscriptionV3

/**
 * Uses the billing client, analytics, the user provider and the pending tariff that
 * PaymentScreenViewModel supplies.
 */
class AntivirusBundleViewModel(
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val getSubscriptionStateInteractor: SubscriptionStatusUseCase,
    private val vpnSubscriptionGateway: SubscriptionGateway,
) : PaymentScreenViewModel("antivirus bundle screen android") {

    /**
     * The explicit Boolean? type lets the flow start at null, which means nothing has arrived yet,
     * apart from false for a plan that is not active.
     */
    private val subscriptionStateFlow =
        shieldSubscriptionGateway.observeShieldSubscription().map<_, Boolean?> { it?.status == PlanType.active() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The plan's device slot; null until the shield store holds one. */
    private val devicesFlow: StateFlow<Slot?> =
        shieldSubscriptionGateway.observeSlot()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Whether the plan's state is loading (1) or loaded (2, 3). */
    val purchaseStep = shieldSubscriptionGateway.subscriptionStatus()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    /**
     * Holds the regular and offer formatted prices as a pair, starting as two empty strings until
     * loadPrices emits.
     */
    private val pricesState = MutableStateFlow("" to "")
    /**
     * Stays null until a status lookup succeeds; null and any code other than ThirteenUnits or
     * SevenUnits choose the default product and price branch.
     */
    private var subscriptionState: Code? = null
    /**
     * The latest account value, read once for each lookup and passed to the status use case.
     */
    private var userSubscription: SubscriptionV3? = null

    /**
     * Runs at construction, so the screen-shown event fires and the billing flow is collected
     * before any UI call.
     */
    init {
        trackInitialScreenShown()
        onScreenAppeared()
    }

    fun getStateFlow() = subscriptionStateFlow

    /**
     * Each call builds a new eagerly started StateFlow that re-reads the pending tariff on every
     * billing emission; it yields null when the tariff is not PriceProductsData.
     */
    fun getTariffFlow() = billingClient.getService().getFlow()
        .map { getPendingTariff().value as? PriceProductsData }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun getSubscriptionsFlow() = devicesFlow

    /**
     * Lazily starts collecting at the first subscriber and then keeps the latest user.
     */
    fun getUserFlow() = userProvider.user
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = null
        )

    fun trackCreateAccountPopupClosed() {
        themeRepository.analytics().trackEvent(
            "create_account_popup_close_clicked", AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountClicked() {
        themeRepository.analytics().trackEvent(
            "User dialog create account clicked", AnalyticsProvider.AMPLITUDE
        )
        themeRepository.analytics().trackEvent(
            "create_account_popup_create_clicked", AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountPopupShown() {
        themeRepository.analytics().trackEvent(
            "create_account_popup_shown", AnalyticsProvider.KINESIS
        )
    }


    fun trackLearnMoreClicked(placement: String) {
        themeRepository.analytics().trackEventWithParams(
            "Antivirus Learn more button clicked",
            mapOf("placement" to placement),
            AnalyticsProvider.AMPLITUDE
        )
        themeRepository.analytics().trackEvent(
            "antivirus_screen_learn_more_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackManageDevicesClicked() {
        themeRepository.analytics().trackEvent(
            "Manage all your devices button clicked",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackInitialScreenShown() {
        themeRepository.analytics().trackEvent("antivirus_initial_screen_shown", AnalyticsProvider.KINESIS)
    }

    fun trackOutOfSlotsPopupShown() {
        themeRepository.analytics().trackEvent("Out of antivirus slots pop-up shown", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Launched without scopeContext, unlike the purchase coroutines.
     */
    fun refreshDevices() {
        viewModelScope.launch {
            refreshSubscription()
        }
    }

    fun openPurchase(activity: Activity) {
        viewModelScope.launch(scopeContext) {
            // The bundle gateway's and the pending status's own alerts are the store's purchase here,
            // and the tree holds no code for either: the product follows the state alone.
            run {
                // Mirrors the branch in loadPrices. When a pending tariff is set, its productItem
                // wins, so the hard-coded product id only applies before prices have loaded.
                when (subscriptionState) {
                    is ThirteenUnits, is SevenUnits -> {
                        billingClient.getService().purchase(
                            activity,
                            (getPendingTariff().value as? PriceProductsData)?.productItem ?: "com.android.veepn.annual.4",
                            "",
                            0,
                            screenName
                        )
                    }
                    else -> {
                        billingClient.getService().purchase(
                            activity,
                            (getPendingTariff().value as? PriceProductsData)?.productItem ?: "com.android.veepn.annual.2",
                            "",
                            0,
                            screenName
                        )
                    }
                }
            }
        }
    }


    /**
     * Only a successful result updates subscriptionState; a failure keeps the previous value.
     */
    override fun onScreenResolved(screen: String) {
        viewModelScope.launch(scopeContext) {
            userSubscription = vpnSubscriptionGateway.subscriptionAccountFlow().first()
            val result = RequestHandler.executeAsync(
                getSubscriptionStateInteractor,
                SubscriptionStatusUseCase.Request(userSubscription)
            ).await()
            result.onSuccessOrFailure(
                success = {
                    subscriptionState = it.subscriptionState
                }
            )
        } .invokeOnCompletion {
            // invokeOnCompletion runs after success, failure or cancellation alike, so prices
            // always reload after a lookup attempt and see whatever state it left.
            retryLoadPrices(it)
        }
    }

    private fun loadPrices() {
        // The same fixed screen string is used for product lookup and for the purchase listener.
        val items = billingClient.getService().getProducts("antivirus bundle screen android")
        val priceMap =
            billingClient.getService().getPriceMap()
        // The regular price comes from the map entry or the fallback shown, whichever branch is
        // taken below.
        val regularPrice =
            priceMap["yearly_subscription_without_trial"]?.formattedPrice
                ?: "$69.99"

        viewModelScope.launch {
            // Both conditions must hold. For example, ThirteenUnits with an unsupported locale
            // still takes the else branch and offers the default product at its fallback price.
            if (LocaleUtils.isSupported() &&
                (subscriptionState is ThirteenUnits || subscriptionState is SevenUnits)
            ) {
                // find returns the first item with screenOrder 0; the price map entry is used only
                // when no item matches.
                getPendingTariff().value = items.values.find { it.screenOrder == 0 }
                    ?: priceMap["com.android.veepn.annual.4"]

                val offerPrice =
                    (getPendingTariff().value as? PriceProductsData)?.formattedPrice ?: "$29.99"

                // tryEmit on a MutableStateFlow always succeeds, replacing the previous pair.
                pricesState.tryEmit(regularPrice to offerPrice)
            } else {

                getPendingTariff().value = items.values.find { it.screenOrder == 1 }
                    ?: priceMap["com.android.veepn.annual.2"]

                val offerPrice =
                    (getPendingTariff().value as? PriceProductsData)?.formattedPrice ?: "$49.99"

                pricesState.tryEmit(regularPrice to offerPrice)
            }
        }
    }


    override fun onScreenCreated(screen: String) {
        val alertManager = billingClient.getService()
        // Purchase success is registered under the fixed screen string, while failure uses the
        // screen argument.
        alertManager.setOnPurchaseListener("antivirus bundle screen android") { user, purchase ->
            onUserLogin(user, purchase)
        }
        alertManager.setOnPurchaseFailedListener(screen) { purchase, reason ->
            onLoginFailed(purchase, reason)
        }
    }

    private fun onUserLogin(user: PurchaseLocal?, purchase: String?) {
        // A null purchase is ignored, so no progress is shown and nothing is submitted.
        user?.also {
            viewModelScope.launch(scopeContext) {
                connectUser(user)
            }
        }
    }

    private suspend fun connectUser(purchase: PurchaseLocal) {
        // The progress flag is emitted on the main dispatcher before the slower steps.
        withContext(Dispatchers.Main) {
            progressMutableState.tryEmit(true)
        }
        refreshSubscription()
        // Waits 1500 ms after the refresh before reading the current user.
        delay(1500)
        val user = userProvider.user.first()
        // With no user, the purchase is submitted the same way as for a guest. A missing product
        // id or token is sent as an empty string.
        if (user == null) {
            submitPaymentResult(
                purchase.productId ?: "",
                purchase.purchaseToken ?: ""
            )
            return
        }
        // Guests and signed-in users finish the purchase differently
        if (user.email == "guest") {
            submitPaymentResult(
                purchase.productId ?: "",
                purchase.purchaseToken ?: ""
            )
        } else {
            submitPaymentRequest(
                purchase.productId ?: "",
                purchase.purchaseToken ?: ""
            )
        }

    }
    private fun onLoginFailed(purchase: PurchaseLocal?, failingReason: String) {
        // Only the reason reaches the banner.
        showFailedPaymentBanner(failingReason)
    }

    override fun onScreenAppeared() {
        viewModelScope.launch {
            // collectLatest cancels only the block, which just calls onScreenResolved. Each
            // emission therefore still starts a full lookup and price reload.
            billingClient.getService()
                .getFlow()
                .collectLatest { onScreenResolved() }
        }
    }

    /**
     * The throwable is null after a normal completion; prices reload either way.
     */
    private fun retryLoadPrices(throwable: Throwable?) {
        loadPrices()
    }

}
