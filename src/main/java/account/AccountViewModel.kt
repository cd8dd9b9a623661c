/*
 * Backs an account screen by turning subscription, Shield, language, account and user streams into
 * StateFlow and SharedFlow values the UI collects, and by starting purchases, signing the user out
 * and sending analytics events. Account subscription changes go through the payment status use
 * case to become Code values, and Shield subscriptions go through the Shield interactor to become
 * LoadingShieldState values. Purchase results arrive through the listener registered in
 * onScreenCreated and are passed to submitPaymentResult or submitPaymentRequest depending on the
 * current user. All properties are initialized before the init block runs, so the screen-shown
 * event and the plan price load start only once every flow exists.
 */
package account

import analytics.AnalyticsProvider
import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.task.AuthRepository
import billing.PriceProductsData
import products.ProductGateway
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
import app.result2.Success
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.payment.screen.PaymentScreenViewModel
import shield.ShieldSubscriptionGateway
import shieldstate.ErrorShieldState
import shieldstate.ExpiredShieldState
import shieldstate.FallbackShieldState
import shieldstate.GracePeriodExpiredShieldState
import shieldstate.GracePeriodShieldState
import shieldstate.IdleShieldState
import shieldstate.LoadingShieldState
import shieldstate.ScanSettingsShieldState
import shieldstate.SubscriptionShieldState
import shieldstate.TalleVikShieldState
import shield.interactor.GetShieldSubscriptionStateInteractor
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import auth2.Code
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.TwelveUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import gateway.AccountGateway
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.Locale

class AccountViewModel constructor(
    subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val signOutUserInteractor: AuthRepository<AutoConnectRequest>,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    private val languageGateway: LanguageGateway,
    private val productGateway: ProductGateway
) : PaymentScreenViewModel(screenName = "Account Screen android") {

    /**
     * Resolved through Koin on first access, which happens while accountInfo is being initialized,
     * so Koin must be able to supply it at construction time.
     */
    private val accountGateway: AccountGateway by inject()

    /** The pro/basic test group's product id (the remote config's), which picks where the Shield plate leads. */
    val productId = get<cloaking.CloakingGateway>().observeProductId().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Written only by loadSubscriptionState and read there to build the plan summary and price; it
     * stays null until that coroutine finds a product.
     */
    private var selectedProduct: PriceProductsData? = null

    /**
     * mapLatest cancels a status lookup still in progress when a newer subscription arrives. Eager
     * sharing with a replay of one lets a later collector, such as the first() call in
     * launchPurchaseFlow, get the latest state at once; before the first lookup finishes, first()
     * suspends.
     */
    val subscriptionEvents: SharedFlow<Code> = subscriptionGateway.subscriptionAccountFlow()
        .mapLatest { subscription ->
            val state =
                paymentRepository.execute(
                    SubscriptionStatusUseCase.Request(subscription)
                ).await()
            // Any result other than Success falls back to OneUnit, so the stream keeps emitting
            // instead of failing.
            if (state is Success) {
                state.value.subscriptionState
            } else {
                // Used when the status lookup does not succeed.
                OneUnit()
            }
        }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Becomes true when loadSubscriptionState has a plan to show, and is exposed read-only through
     * loadingState.
     */
    private val isLoading = MutableStateFlow(false)

    val loadingState: StateFlow<Boolean>
        get() = isLoading

    /**
     * Holds the currency code and weekly price, for example "USD 2.00", and stays empty until
     * loadSubscriptionState fills it.
     */
    private val _currentPlanSummary = MutableStateFlow("")

    val currentPlanSummary: StateFlow<String>
        get() = _currentPlanSummary

    /**
     * Holds the store's formatted plan price, or a fixed fallback string; empty until loaded.
     */
    private val _currentPlanPrice = MutableStateFlow("")

    val currentPlanPrice: StateFlow<String>
        get() = _currentPlanPrice

    /**
     * Builds each Locale from the selected language's country code. Eager sharing starts
     * collection at construction, and Locale.ROOT is the value until the first language arrives.
     */
    val currentLocale: StateFlow<Locale> = languageGateway.observeMapped()
            .map { language -> Locale(language.countryCode) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, Locale.ROOT)

    /**
     * Lazily starts the upstream only when the first collector arrives; the value is null until
     * the gateway emits.
     */
    val shieldStateFlow = shieldSubscriptionGateway.observeShieldSubscription()
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * map handles every Shield subscription in order, waiting for each interactor call before
     * taking the next one. On success, the cast requires the value to be a ShieldResult.
     */
    val subscriptionState: SharedFlow<LoadingShieldState> = shieldSubscriptionGateway.observeShieldSubscription()
            .map { subscription ->
                val result = getShieldSubscriptionStateInteractor
                    .execute(GetShieldSubscriptionStateInteractor.ShieldAction(subscription))
                    .await()

                if (result is Success) {
                    (result.value as GetShieldSubscriptionStateInteractor.ShieldResult).state
                } else {
                    // Used when the Shield state lookup does not succeed.
                    IdleShieldState()
                }
            }
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Shared eagerly from construction, so account info is collected even before the UI
     * subscribes; null until the first emission.
     */
    val accountInfo = accountGateway.accountInfo()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Starts collecting the user stream only when first observed; null until then.
     */
    val userState = userProvider.user
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    // Formats the slot usage as "used/total"
    val subscriptionInfo: StateFlow<String> = subscriptionGateway.subscriptionSlotFlow()
            .map { usage -> if (usage != null) "${usage.used}/${usage.total}" else "" }
            .stateIn(viewModelScope, SharingStarted.Lazily, "")

    /**
     * The raw account subscription, collected only when first observed; null at first and when the
     * gateway has none.
     */
    val currentSubscription = subscriptionGateway.subscriptionAccountFlow()
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Created with the default capacity, so trySend succeeds only while a collector is suspended
     * waiting. Otherwise the value is dropped.
     */
    private val uiEvents = Channel<Boolean>()

    /**
     * receiveAsFlow hands each value to only one collector, even if several collect at once.
     */
    val events: Flow<Boolean> = uiEvents.receiveAsFlow()

    init {
        // Runs before loadSubscriptionState, so the screen-shown event is queued first.
        trackScreenShown()
        loadSubscriptionState()
    }

    override fun onScreenCreated(screen: String) {
        // The listener is keyed by the screen name, and a null purchase is ignored. For a
        // purchase, progress is shown on the main thread, the coroutine waits 1500 ms, and then it
        // reads the current user once.
        billingClient.getService().setOnPurchaseListener(screen) { purchase, _ ->
            if (purchase != null) {
                viewModelScope.launch(scopeContext) {
                    withContext(Dispatchers.Main) {
                        progressMutableState.tryEmit(true)
                    }
                    delay(1500)

                    val user = userProvider.user.first()

                    // A missing user and a user whose email is "guest" both go to
                    // submitPaymentResult. Any other user goes to submitPaymentRequest, and a
                    // missing product id or token is sent as an empty string.
                    if (user == null) {
                        submitPaymentResult(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    } else if (user.email == "guest") {
                        submitPaymentResult(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    } else {
                        submitPaymentRequest(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    }
                }
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity) {
        // Reads the replayed status, the current subscription and the product list once each, then
        // decides whether to open the billing flow.
        viewModelScope.launch {
            val state = subscriptionEvents.first()
            val subscription = subscriptionGateway.subscriptionAccountFlow().first()
            // Only SevenUnits, ThreeUnits and ThirteenUnits count as an active subscription for
            // the weekly-plan branch below.
            val isActive = (state is SevenUnits) ||
                    (state is ThreeUnits) ||
                    (state is ThirteenUnits)

            val products = productGateway.getProducts().first()

            // Uses the item of the product whose productId matches the subscription, otherwise the
            // first price-map key. If both are missing, productDetails is null and isWeeklyPlan is
            // false.
            val productKey = products.firstOrNull {
                subscription != null && it.productId == subscription.productId
            }?.item ?: billingClient.getService().getPriceMap().keys.firstOrNull()

            val productDetails = billingClient.getService().getPriceMap()[productKey]

            val screenProduct = billingClient.getService()
                .getProducts("Account Screen android")
                .values
                .firstOrNull()
            // This local productId hides the class property of the same name inside this
            // coroutine. The purchased id comes from this screen's product or falls back to a
            // fixed annual product id.
            val productId = screenProduct?.productItem ?: "com.android.veepn.annual.2"
            // A switch to a yearly plan is a plan change.
            val isAnnualPlan = (screenProduct ?: billingClient.getService().getPriceMap()[productId])?.period == "P1Y"

            // Plan periods are ISO 8601 duration strings: P1W is one week, and P1Y is one year.
            val isWeeklyPlan = productDetails?.period == "P1W"
            // Checks run in order. A subscription with status 0 buys directly, otherwise only an
            // active weekly plan buys, and any other case, including a null subscription, shows
            // the generic error. Example: status 2 on a monthly plan shows the error.
            if (subscription != null && subscription.status == 0) {
                billingClient.getService()
                    .purchase(activity, productId, "", 0, screenName)
            } else if (isWeeklyPlan && isActive) {
                if (isAnnualPlan) {
                    billingClient.getService()
                        .purchase(activity, productId, "", 0, screenName)
                } else {
                    billingClient.getService()
                        .purchase(activity, productId, "", 0, screenName)
                }
            } else {
                showGenericError(activity)
            }
        }
    }

    /**
     * Shows progress on the main thread and waits 400 ms. It then runs the sign-out request on the
     * IO dispatcher and waits for its result.
     */
    fun signOut() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                showProgress()
            }
            delay(400)
            withContext(Dispatchers.IO) {
                val result = signOutUserInteractor.execute(AutoConnectRequest()).await()
                // The inner launches are children of the withContext scope, so withContext returns
                // only after they finish. Success emits true on events and hides progress, while
                // failure only hides progress.
                result.onSuccessOrFailure(
                    {
                        launch(Dispatchers.Main) {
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
            // Resolves the product key the same way as launchPurchaseFlow. If there is no matching
            // product and the price map is empty, it returns early, and the summary, price and
            // loading flows keep their initial values.
            val subscription = subscriptionGateway.subscriptionAccountFlow().first()
            val products = productGateway.getProducts().first()

            val productKey = products
                .firstOrNull {
                    subscription != null && it.productId == subscription.productId
                }?.item
                ?: billingClient.getService().getPriceMap().keys.firstOrNull()
                ?: return@launch

            val productDetails = billingClient.getService().getPriceMap()[productKey]
            val isWeeklyPlan = productDetails?.period == "P1W"

            // A null subscription status is treated as 0. Either status 0 or a weekly current plan
            // triggers loading of the offered plan.
            if ((subscription?.status ?: 0) == 0 || isWeeklyPlan) {
                isLoading.tryEmit(true)
                // Prefers this screen's first product and otherwise takes the fixed annual id's
                // entry from the price map.
                selectedProduct = billingClient.getService()
                    .getProducts("Account Screen android")
                    .values
                    .firstOrNull()
                    ?: billingClient.getService().getPriceMap()["com.android.veepn.annual.2"]
                val currencyCode = selectedProduct?.currency
                // Dividing by 52,000,000 converts micros to whole units (÷1,000,000) and spreads
                // the total over 52 weeks, keeping two decimals. Example: 104,000,000 micros
                // gives "2.00".
                val weeklyPrice = selectedProduct?.value?.let { String.format("%.2f", it / 52000000.0) }
                _currentPlanSummary.tryEmit("$currencyCode $weeklyPrice")
                // Uses a fixed dollar string when there is no product or it has no formatted
                // price.
                _currentPlanPrice.tryEmit(selectedProduct?.formattedPrice ?: "\$49.99")
            }
        }
    }


    fun onAntivirusStateChanged(state: LoadingShieldState) {
        viewModelScope.launch(scopeContext) {

            // The reason string goes into the Kinesis event. States not listed, such as
            // IdleShieldState or ScanSettingsShieldState, send an empty reason.
            val result = when (state) {
                is ExpiredShieldState, is GracePeriodExpiredShieldState -> "subscription_end"
                is ErrorShieldState, is GracePeriodShieldState -> "canceled"
                is SubscriptionShieldState -> "empty_subscription"
                is TalleVikShieldState, is FallbackShieldState -> "valid"
                else -> ""
            }

            themeRepository.analytics()
                .trackEventWithProperties(
                    "antivirus_subscription_clicked",
                    mapOf("event_properties__reason_of_upgrade" to result),
                    AnalyticsProvider.KINESIS
                )

            // Error and grace-period states report as a renewal from settings, and expired states
            // as a renew click. TalleVik, ScanSettings and Fallback states send nothing more, and
            // any other state, such as IdleShieldState, also reports a renew click.
            when (state) {
                is ErrorShieldState, is GracePeriodShieldState ->
                    trackAntivirusRenewFromSettings("settings")

                is ExpiredShieldState, is GracePeriodExpiredShieldState ->
                    trackAntivirusRenewClicked("settings")

                is TalleVikShieldState, is ScanSettingsShieldState, is FallbackShieldState -> {}

                else -> trackAntivirusRenewClicked("settings")
            }
        }
    }


    /**
     * Sends the Amplitude renew event with value as the placement property;
     * trackAntivirusRenewFromSettings sends the same event and property.
     */
    fun trackAntivirusRenewClicked(value: String) {
        themeRepository.analytics()
            .trackWithProperty(
                "Antivirus Renew button clicked",
                "placement",
                value,
                AnalyticsProvider.AMPLITUDE
            )
    }


    fun trackAntivirusRenewFromSettings(value: String) {
        themeRepository.analytics()
            .trackWithProperty(
                "Antivirus Renew button clicked",
                "placement",
                value,
                AnalyticsProvider.AMPLITUDE
            )
    }


    /**
     * Reports one click to both providers under two different event names, Amplitude first.
     */
    fun trackCreateAccountClicked() {
        themeRepository.analytics()
            .track(
                "User dialog create account clicked",
                AnalyticsProvider.AMPLITUDE
            )
        themeRepository.analytics()
            .track(
                "create_account_popup_create_clicked",
                AnalyticsProvider.KINESIS
            )
    }


    /**
     * Kinesis only; no Amplitude counterpart is sent.
     */
    fun trackCreateAccountPopupShown() {
        themeRepository.analytics()
            .track("create_account_popup_shown", AnalyticsProvider.KINESIS)
    }


    /**
     * Sends the same click to Amplitude and Kinesis under each provider's own event name.
     */
    fun trackLogOutClicked() {
        themeRepository.analytics()
            .track("Log out clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics()
            .track("log_out_clicked", AnalyticsProvider.KINESIS)
    }


    /**
     * Sends the same click to Amplitude and Kinesis under each provider's own event name.
     */
    fun trackManageAccountClicked() {
        themeRepository.analytics()
            .track("Manage account clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics()
            .track("manage_account_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackManageActiveDeviceClicked() {
        themeRepository.analytics()
            .track(
                "manage_active_device_clicked",
                AnalyticsProvider.KINESIS
            )
    }


    /**
     * Called from init, so it fires once for each view model instance.
     */
    fun trackScreenShown() {
        themeRepository.analytics()
            .track("my_account_screen_shown", AnalyticsProvider.KINESIS)
    }


    /**
     * Amplitude only.
     */
    fun trackSwitchClicked() {
        themeRepository.analytics()
            .track(
                "Switch button clicked",
                AnalyticsProvider.AMPLITUDE
            )
    }


    fun trackSwitchPlanClicked() {
        themeRepository.analytics()
            .track("Switch plan modal clicked", AnalyticsProvider.AMPLITUDE)
    }


    /**
     * Sends the Amplitude extend event, then the Kinesis event with the reason derived from the
     * state. Codes not listed, such as ThreeUnits, which launchPurchaseFlow counts as active, send
     * an empty reason.
     */
    fun onSubscriptionChanged(state: Code) {
        viewModelScope.launch(scopeContext) {
            val result = when (state) {
                is FourteenUnits, is EightUnits, is SixUnits -> "subscription_end"
                is ElevenUnits, is TwelveUnits -> "canceled"
                is FourUnits, is OneUnit -> "empty_subscription"
                is SevenUnits, is ThirteenUnits -> "valid"
                else -> ""
            }

            themeRepository.analytics()
                .track("Extend button clicked", AnalyticsProvider.AMPLITUDE)

            themeRepository.analytics()
                .trackEventWithProperties(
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
