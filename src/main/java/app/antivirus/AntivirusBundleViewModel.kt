package app.antivirus

import android.app.Activity
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.config.PlanCategory
import app.config.PlanType
import app.error.onSuccessOrFailure
import app.locale.LocaleUtils
import app.payment.screen.PaymentScreenViewModel
import app.purchase.model.PurchaseLocal
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import auth2.Code
import auth2.SevenUnits
import auth2.ThirteenUnits
import coroutine.request.RequestHandler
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

class AntivirusBundleViewModel(
    private val subscriptionGateway: ShieldSubscriptionGateway,
    private val getSubscriptionStateInteractor: SubscriptionStatusUseCase,
    private val vpnSubscriptionGateway: SubscriptionGateway,
) : PaymentScreenViewModel("antivirus bundle screen android") {

    /**
     * Maps the plan to a Boolean (is it active?). The value is null until the gateway first emits,
     * which lets collectors tell "not known yet" from "inactive".
     */
    private val subscriptionStateFlow =
        subscriptionGateway.getSubscriptionStateFlow().map { it?.status == PlanType.active() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val devicesFlow =
        subscriptionGateway.getDevices()
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    /**
     * Holds the yearly price without trial first and the selected tariff price second. Both stay
     * empty strings until loadPrices emits.
     */
    private val pricesState = MutableStateFlow("" to "")
    /**
     * Set only in onScreenResolved. While it is null, openPurchase and loadPrices both take their
     * default annual.2 branches.
     */
    private var subscriptionState: Code? = null
    private var userSubscription: SubscriptionV3? = null

    /**
     * Sends the shown event first, then starts collecting products, so it happens once per
     * ViewModel instance.
     */
    init {
        trackInitialScreenShown()
        onScreenAppeared()
    }

    fun getStateFlow() = subscriptionStateFlow

    /**
     * Each call starts its own eager collection of getTariff() in viewModelScope. Callers should
     * hold on to the returned flow rather than calling this again.
     */
    fun getTariffFlow() = subscriptionGateway.getTariff()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun getSubscriptionsFlow() = devicesFlow

    /**
     * Lazily starts on the first subscriber and then keeps running until viewModelScope ends. The
     * value is null before the first user arrives.
     */
    fun getUserFlow() = getUserProvider().getUser()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = null
        )

    fun trackCreateAccountPopupClosed() {
        getAnalytics().getEvents().send(
            "create_account_popup_close_clicked", AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountClicked() {
        getAnalytics().getEvents().send(
            "User dialog create account clicked", AnalyticsProvider.AMPLITUDE
        )
        getAnalytics().getEvents().send(
            "create_account_popup_create_clicked", AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountPopupShown() {
        getAnalytics().getEvents().send(
            "create_account_popup_shown", AnalyticsProvider.KINESIS
        )
    }


    fun trackLearnMoreClicked(placement: String) {
        getAnalytics().getEvents().sendWithParam(
            "Antivirus Learn more button clicked",
            "placement",
            placement,
            AnalyticsProvider.AMPLITUDE
        )
        getAnalytics().getEvents().send(
            "antivirus_screen_learn_more_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackManageDevicesClicked() {
        getAnalytics().getEvents().send(
            "Manage all your devices button clicked",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackInitialScreenShown() {
        getAnalytics().getEvents()
            .send("antivirus_initial_screen_shown", AnalyticsProvider.KINESIS)
    }

    fun trackOutOfSlotsPopupShown() {
        getAnalytics().getEvents()
            .send("Out of antivirus slots pop-up shown", AnalyticsProvider.AMPLITUDE)
    }

    fun refreshDevices() {
        viewModelScope.launch {
            subscriptionGateway.loadDevices(0)
        }
    }

    fun openPurchase(activity: Activity) {
        viewModelScope.launch(getScopeContext()) {
            // A bundle gateway or a pending status shows the alternative alert when warning or
            // error text is present, and the standard subscription alert otherwise.
            if (userSubscription?.gateway == PlanCategory.bundle() || userSubscription?.status == PlanType.pending()) {
                getServiceHub().getAlertManager().apply {
                    if (!getWarningText().isNullOrEmpty() || !getErrorText().isNullOrEmpty()) {
                        showAlternativeAlert(
                            activity,
                            pendingTariff.value?.productItem ?: "com.android.veepn.annual.2",
                            "",
                            0,
                            getTrackingScreen()
                        )
                    } else {
                        showSubscriptionAlert(
                            activity,
                            pendingTariff.value?.productItem ?: "com.android.veepn.annual.2",
                            "",
                            0,
                            getTrackingScreen()
                        )
                    }
                }
            } else if (userSubscription?.gateway == PlanCategory.bundle()) {
            } else {
                // ThirteenUnits and SevenUnits fall back to annual.4, the same product loadPrices
                // picks for these states.
                when (subscriptionState) {
                    is ThirteenUnits, is SevenUnits -> {
                        getServiceHub().getAlertManager().showSubscriptionAlert(
                            activity,
                            pendingTariff.value?.productItem ?: "com.android.veepn.annual.4",
                            "",
                            0,
                            getTrackingScreen()
                        )
                    }
                    else -> {
                        getServiceHub().getAlertManager().showSubscriptionAlert(
                            activity,
                            pendingTariff.value?.productItem ?: "com.android.veepn.annual.2",
                            "",
                            0,
                            getTrackingScreen()
                        )
                    }
                }
            }
        }
    }


    override fun onScreenResolved(screen: String) {
        viewModelScope.launch(getScopeContext()) {
            // Uses only the first subscription value, so later subscription changes do not update
            // this screen.
            userSubscription = vpnSubscriptionGateway.getSubscriptionFlow().first()
            val result = RequestHandler.requestAsync(
                getSubscriptionStateInteractor,
                SubscriptionStatusUseCase.SubscriptionStatusRequest(userSubscription)
            ).await()
            onSuccessOrFailure(
                result,
                onSuccess = {
                    subscriptionState = it.subscriptionState
                }
            )
        } .invokeOnCompletion {
            retryLoadPrices(it)
        }
    }

    /**
     * The branch condition must stay in step with the product choice in openPurchase. Otherwise
     * the displayed price and the product that gets bought can differ.
     */
    private fun loadPrices() {
        val items = getServiceHub().getAlertManager().loadProducts("antivirus bundle screen android")
        val validate_localization =
            getServiceHub().getAlertManager().getAllProducts()
        val string =
            validate_localization["yearly_subscription_without_trial"]?.formattedPrice
                ?: "$69.99"

        viewModelScope.launch {
            if (LocaleUtils.isSupported() &&
                userSubscription?.gateway != PlanCategory.bundle() &&
                (subscriptionState is ThirteenUnits || subscriptionState is SevenUnits)
            ) {
                // The item with screenOrder 0 is the discounted offer, with annual.4 as the
                // fallback. The else branch uses screenOrder 1 and annual.2.
                pendingTariff.value = items.values.find { it.screenOrder == 0 }
                    ?: validate_localization["com.android.veepn.annual.4"]

                val string2 =
                    pendingTariff.value?.formattedPrice ?: "$29.99"

                // tryEmit on a MutableStateFlow always succeeds.
                pricesState.tryEmit(string to string2)
            } else {

                pendingTariff.value = items.values.find { it.screenOrder == 1 }
                    ?: validate_localization["com.android.veepn.annual.2"]

                val string2 =
                    pendingTariff.value?.formattedPrice ?: "$49.99"

                pricesState.tryEmit(string to string2)
            }
        }
    }


    override fun onScreenCreated(screen: String) {
        val alertManager = getServiceHub().getAlertManager()
        alertManager.setLoginListener("antivirus bundle screen android") { user, purchase ->
            onUserLogin(user, purchase)
        }
        alertManager.setLoginFailedListener(screen) { s, s1 ->
            onLoginFailed(s, s1)
        }
    }

    private fun onUserLogin(user: PurchaseLocal?, purchase: String?) {
        // A null purchase is ignored, so the loading state is never raised.
        user?.also {
            viewModelScope.launch(getScopeContext()) {
                connectUser(user)
            }
        }
    }

    private suspend fun connectUser(purchase: PurchaseLocal) {
        withContext(Dispatchers.Main) {
            getLoadingFlow().tryEmit(true)
        }
        refreshUserData()
        // Waits 1.5 s after refreshUserData, then reads whichever user is current at that moment.
        delay(1500)
        val user = getUserProvider().getUser().first()
        // With no user, the purchase is completed as a guest. A missing token or product id is
        // passed on as an empty string.
        if (user == null) {
            processGuestPurchase(
                purchase.purchaseToken ?: "",
                purchase.productId ?: ""
            )
            return
        }
        // Guests and signed-in users finish the purchase differently
        if (user.email == "guest") {
            processGuestPurchase(
                purchase.purchaseToken ?: "",
                purchase.productId ?: ""
            )
        } else {
            processUserPurchase(
                purchase.purchaseToken ?: "",
                purchase.productId ?: ""
            )
        }

    }
    private fun onLoginFailed(screen: String?, failingReason: String) {
        showFailedPaymentBanner(failingReason)
    }

    override fun onScreenAppeared() {
        viewModelScope.launch {
            getServiceHub()
                .getAlertManager()
                .getProducts()
                .collectLatest { reloadScreen() }
        }
    }

    /**
     * The throwable is ignored; prices load whatever the outcome.
     */
    private fun retryLoadPrices(throwable: Throwable?) {
        loadPrices()
    }

}
