package account

import analytics.AnalyticsProvider
import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.task.AuthRepository
import billing.PriceProductsData
import billing.allProducts
import products.ProductGateway
import injection.InjectionComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.language.LanguageGateway
import app.error.ActionResult
import outcome.NoParams
import outcome.handle
import app.payment.screen.PaymentScreenViewModel
import app.config.PlanCategory
import shield.ShieldSubscriptionGateway
import shieldstate.ActiveShieldState
import shieldstate.CancelPendingShieldState
import shieldstate.CanceledShieldState
import shieldstate.EmptyShieldState
import shieldstate.EndingShieldState
import shieldstate.ExpiredShieldState
import shieldstate.IdleShieldState
import shieldstate.OnHoldShieldState
import shieldstate.PendingShieldState
import shieldstate.ShieldSubscriptionState
import shieldstate.ValidShieldState
import shield.interactor.GetShieldSubscriptionStateInteractor
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import subscriptionstate.CanceledSubscription
import subscriptionstate.CancelingSubscription
import auth2.Code
import subscriptionstate.EmptySubscription
import subscriptionstate.EndedSubscription
import subscriptionstate.ExpiredSubscription
import subscriptionstate.NoSubscription
import auth2.OneUnit
import product.model.Product
import subscriptionstate.SubscriptionState
import auth2.ThirteenUnits
import auth2.ThreeUnits
import usecase.execute
import java.util.Locale

/**
 * Account screen state: subscription and Shield status, plan pricing, sign-out and purchase or
 * plan-change launches, plus the screen's analytics events.
 */
internal class AccountViewModel constructor(
    private val subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val signOutUserInteractor: AuthRepository,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    private val languageGateway: LanguageGateway,
    private val productGateway: ProductGateway
) : PaymentScreenViewModel(screenName = "Account Screen android"), InjectionComponent {

    /**
     * Written only by loadSubscriptionState. It stays null when that function returns early or its
     * status check fails.
     */
    private var selectedProduct: PriceProductsData? = null

    /**
     * mapLatest cancels a status lookup that is still running when a newer subscription arrives.
     * shareIn with replay 1 and Eagerly keeps the latest state, so launchPurchaseFlow's first()
     * returns at once after the first emission.
     */
    val subscriptionEvents: SharedFlow<SubscriptionState> = subscriptionGateway.subscriptions
        .mapLatest { subscription ->
            val state =
                subscriptionStatusUseCase.execute(
                    SubscriptionStatusUseCase.SubscriptionStatusRequest(subscription)
                ).await()
            if (state is ActionResult<*>) {
                (state.value as SubscriptionStatusUseCase.SubscriptionStatusResponse).subscriptionState
            } else {
                // Used when the status lookup does not return an ActionResult.
                OneUnit()
            }
        }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    private val isLoading = MutableStateFlow(false)

    val loadingState: StateFlow<Boolean>
        get() = isLoading

    /**
     * Stays empty until loadSubscriptionState emits a pricing summary.
     */
    private val _currentPlanSummary = MutableStateFlow("")

    val currentPlanSummary: StateFlow<String>
        get() = _currentPlanSummary

    private val _currentPlanPrice = MutableStateFlow("")

    val currentPlanPrice: StateFlow<String>
        get() = _currentPlanPrice

    val currentLocale: StateFlow<Locale>
        get() = languageGateway.currentLanguage
            .map { language -> Locale(language.countryCode) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, Locale.ROOT)

    val shieldStateFlow
        get() = shieldSubscriptionGateway.subscriptionState
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    val subscriptionState: SharedFlow<ShieldSubscriptionState>
        get() = shieldSubscriptionGateway.subscriptionState
            .map { subscription ->
                val result = getShieldSubscriptionStateInteractor
                    .execute(GetShieldSubscriptionStateInteractor.ShieldAction(subscription))
                    .await()

                if (result is ActionResult<*>) {
                    (result.value as GetShieldSubscriptionStateInteractor.ShieldResult).state
                } else {
                    // Used when the Shield state lookup does not return an ActionResult.
                    IdleShieldState()
                }
            }
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    val accountInfo
        get() = accountGateway.accountInfo()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val userState
        get() = userProvider.user
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    // Formats the slot usage as "used/total"
    val subscriptionInfo: StateFlow<String>
        get() = subscriptionGateway.slotUsage
            .map { usage -> if (usage != null) "${usage.used}/${usage.total}" else "" }
            .stateIn(viewModelScope, SharingStarted.Lazily, "")

    val currentSubscription
        get() = subscriptionGateway.subscriptions
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * receiveAsFlow hands each value to a single collector, so every event is consumed once.
     */
    private val uiEvents = Channel<Boolean>()

    val events: Flow<Boolean> = uiEvents.receiveAsFlow()

    /**
     * The screen-shown event is tracked before the pricing load is started.
     */
    init {
        trackScreenShown()
        loadSubscriptionState()
    }

    override fun observePurchases(screen: String) {
        // Callbacks with a null purchase are ignored. A missing product id or token is passed on
        // as an empty string.
        billingManager.billing().setPurchaseListener(screen) { purchase, _ ->
            if (purchase != null) {
                viewModelScope.launch(dispatcher) {
                    withContext(Dispatchers.Main) {
                        progressState.tryEmit(true)
                    }
                    delay(1500)

                    val user = userProvider.user.first()

                    // A missing user and a user whose email is "guest" both take the guest
                    // registration path.
                    if (user == null) {
                        registerGuestAccount(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    } else if (user.email == "guest") {
                        registerGuestAccount(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    } else {
                        registerAccount(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    }
                }
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity) {
        viewModelScope.launch {
            val state = subscriptionEvents.first()
            val subscription = subscriptionGateway.subscriptions.first()
            val isAnnualPlan = subscription != null && subscription.periodType == PlanCategory.ANNUAL
            // Only these three states count as active for the weekly-plan branch below.
            val isActive = (state is Product) ||
                    (state is ThreeUnits) ||
                    (state is ThirteenUnits)

            val products = productGateway.products.first()

            // Uses the catalog item that matches the current subscription's productId. With no
            // match, or no subscription, it falls back to the billing default.
            val productKey = products.firstOrNull {
                subscription != null && it.productId == subscription.productId
            }?.item ?: billingManager.billing().defaultProductId()

            val productDetails = billingManager.billing().allProducts()[productKey]

            val screenProduct = billingManager.billing()
                .productsForScreen("Account Screen android")
                .values
                .firstOrNull()
            // This is the product that is actually purchased or switched to. Without a product for
            // this screen, the fixed annual id is used.
            val productId = screenProduct?.productId ?: "com.android.veepn.annual.2"

            // "P1W" is the ISO 8601 period for one week.
            val isWeeklyPlan = productDetails?.subscriptionPeriod == "P1W"
            // Status 0 goes straight to purchase. An active weekly plan switches if annual and
            // purchases otherwise. Every other case shows the generic error.
            if (subscription != null && subscription.status == 0) {
                billingManager.billing()
                    .launchPurchase(activity, productId, "", 0, analyticsKey())
            } else if (isWeeklyPlan && isActive) {
                if (isAnnualPlan) {
                    billingManager.billing()
                        .launchPlanChange(activity, productId, "", 0, analyticsKey())
                } else {
                    billingManager.billing()
                        .launchPurchase(activity, productId, "", 0, analyticsKey())
                }
            } else {
                showGenericError(activity)
            }
        }
    }

    fun signOut() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                showProgress()
            }
            delay(400)
            // The sign-out call runs on IO. UI updates are sent back to Main.
            withContext(Dispatchers.IO) {
                val result = signOutUserInteractor.execute(NoParams()).await()
                handle(
                    result,
                    {
                        // withContext does not return until this child launch has finished, so the
                        // event and the progress change complete inside the IO block.
                        launch(Dispatchers.Main) {
                            // Success is reported through events before the progress indicator is
                            // hidden. On failure only the progress is hidden.
                            uiEvents.trySend(true)
                            hideProgress()
                        }
                    },
                    {
                        launch(Dispatchers.Main) {
                            hideProgress()
                        }
                    }
                )
            }
        }
    }

    private fun loadSubscriptionState() {
        viewModelScope.launch {
            val subscription = subscriptionGateway.subscriptions.first()
            val products = productGateway.products.first()

            val productKey = products
                .firstOrNull {
                    subscription != null && it.productId == subscription.productId
                }?.item
                ?: billingManager.billing().defaultProductId()
                ?: return@launch

            val productDetails = billingManager.billing().allProducts()[productKey]
            val isWeeklyPlan = productDetails?.subscriptionPeriod == "P1W"

            // Pricing is shown when there is no subscription, when status is 0, or when the plan
            // is weekly.
            if ((subscription?.status ?: 0) == 0 || isWeeklyPlan) {
                isLoading.tryEmit(true)
                selectedProduct = billingManager.billing()
                    .productsForScreen("Account Screen android")
                    .values
                    .firstOrNull()
                    ?: billingManager.billing().allProducts()["com.android.veepn.annual.2"]
                val currencyCode = selectedProduct?.priceCurrencyCode
                // Dividing by 52,000,000 converts micros to whole units (÷1,000,000) and spreads
                // the total over 52 weeks, using integer division. Example: 104,000,000 micros
                // gives "2".
                val weeklyPrice = selectedProduct?.priceAmountMicros?.let { (it / 52000000).toString() }
                _currentPlanSummary.tryEmit("$currencyCode $weeklyPrice")
                // Fallback display price when no product is found.
                _currentPlanPrice.tryEmit(selectedProduct?.formattedPrice ?: "\$49.99")
            }
        }
    }


    fun onAntivirusStateChanged(state: ShieldSubscriptionState) {
        viewModelScope.launch(dispatcher) {

            // States not listed here, such as Pending, OnHold and Idle, are sent with an empty
            // reason.
            val result = when (state) {
                is ExpiredShieldState, is EndingShieldState -> "subscription_end"
                is CanceledShieldState, is CancelPendingShieldState -> "canceled"
                is EmptyShieldState -> "empty_subscription"
                is ActiveShieldState, is ValidShieldState -> "valid"
                else -> ""
            }

            analytics()
                .ampli()
                .trackProperties(
                    "antivirus_subscription_clicked",
                    mapOf("event_properties__reason_of_upgrade" to result),
                    AnalyticsProvider.KINESIS
                )

            // Canceled states go through trackAntivirusRenewFromSettings. Expired, ending and
            // unlisted states go through trackAntivirusRenewClicked. Active-like states send no
            // renew event.
            when (state) {
                is CanceledShieldState, is CancelPendingShieldState ->
                    trackAntivirusRenewFromSettings("settings")

                is ExpiredShieldState, is EndingShieldState ->
                    trackAntivirusRenewClicked("settings")

                is ActiveShieldState, is PendingShieldState, is OnHoldShieldState, is ValidShieldState -> {}

                else -> trackAntivirusRenewClicked("settings")
            }
        }
    }


    fun trackAntivirusRenewClicked(value: String) {
        analytics()
            .ampli()
            .trackProperty(
                "Antivirus Renew button clicked",
                "placement",
                value,
                AnalyticsProvider.AMPLITUDE
            )
    }


    /**
     * Sends the same event name and property as trackAntivirusRenewClicked.
     */
    fun trackAntivirusRenewFromSettings(value: String) {
        analytics()
            .ampli()
            .trackProperty(
                "Antivirus Renew button clicked",
                "placement",
                value,
                AnalyticsProvider.AMPLITUDE
            )
    }


    fun trackCreateAccountClicked() {
        analytics()
            .ampli()
            .track(
                "User dialog create account clicked",
                AnalyticsProvider.AMPLITUDE
            )
        analytics()
            .ampli()
            .track(
                "create_account_popup_create_clicked",
                AnalyticsProvider.KINESIS
            )
    }


    fun trackCreateAccountPopupShown() {
        analytics()
            .ampli()
            .track("create_account_popup_shown", AnalyticsProvider.KINESIS)
    }


    fun trackLogOutClicked() {
        analytics()
            .ampli()
            .track("Log out clicked", AnalyticsProvider.AMPLITUDE)
        analytics()
            .ampli()
            .track("log_out_clicked", AnalyticsProvider.KINESIS)
    }


    fun trackManageAccountClicked() {
        analytics()
            .ampli()
            .track("Manage account clicked", AnalyticsProvider.AMPLITUDE)
        analytics()
            .ampli()
            .track("manage_account_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackManageActiveDeviceClicked() {
        analytics()
            .ampli()
            .track(
                "manage_active_device_clicked",
                AnalyticsProvider.KINESIS
            )
    }


    fun trackScreenShown() {
        analytics()
            .ampli()
            .track("my_account_screen_shown", AnalyticsProvider.KINESIS)
    }


    fun trackSwitchClicked() {
        analytics()
            .ampli()
            .track(
                "Switch button clicked",
                AnalyticsProvider.AMPLITUDE
            )
    }


    fun trackSwitchPlanClicked() {
        analytics()
            .ampli()
            .track("Switch plan modal clicked", AnalyticsProvider.AMPLITUDE)
    }


    fun onSubscriptionChanged(state: SubscriptionState) {
        viewModelScope.launch(dispatcher) {
            // Unlisted subscription states are sent with an empty reason. The Amplitude event is
            // sent for every state.
            val result = when (state) {
                is Code, is ExpiredSubscription, is EndedSubscription -> "subscription_end"
                is CanceledSubscription, is CancelingSubscription -> "canceled"
                is EmptySubscription, is NoSubscription -> "empty_subscription"
                is Product, is ThirteenUnits -> "valid"
                else -> ""
            }

            analytics()
                .ampli()
                .track("Extend button clicked", AnalyticsProvider.AMPLITUDE)

            analytics()
                .ampli()
                .trackProperties(
                    "vpn_subscription_clicked",
                    mapOf(
                        "event_properties__initial_screen" to "my_account",
                        "event_properties__reason_of_upgrade" to result
                    ),
                    AnalyticsProvider.KINESIS
                )
        }
    }
}
