/*
 * Exposes the settings screen's state to Compose and records analytics for its clicks. On creation
 * it starts two coroutines in viewModelScope. One follows the subscription account flow, resolves
 * each value into a Code held in subscriptionState, and works out loadingState from store
 * purchases and prices. The other follows the shield subscription flow and resolves it into
 * shieldState. The remaining getters wrap gateway flows with stateIn or shareIn for the UI to
 * collect, fetchUserData reads user data once on demand, and the track methods forward fixed event
 * names to the tracker.
 */
package app.settings

import analytics.AnalyticsProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.catalog.BillingManager
import app.config.PlanType
import app.foreground.AppUtils
import app.language.LanguageGateway
import app.locale.LocaleUtils
import app.navigation.NavigationRoutes
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.user2.UserGateway
import auth2.Code
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.TwelveUnits
import billing.AlertManager
import cloaking.CloakingGateway
import com.constant.NavigationType
import com.domain.GetUserDataInteractor
import app.error.AutoConnectRequest
import app.result2.Success
import coroutine.request.RequestHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import shieldstate.IdleShieldState
import subscription.SubscriptionV3
import java.util.Locale

class SettingsViewModel(
    private val getSubscriptionStateInteractorImpl: SubscriptionStatusUseCase,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    private val subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val userGateway: UserGateway,
    private val languageGateway: LanguageGateway,
    private val billingApi: BillingManager,
    cloakingGateway: CloakingGateway,
    private val getUserDataInteractor: GetUserDataInteractor,
    appUtilsProvider: AppUtils
) : BaseViewModel() {

    /**
     * Starts as OneUnit, the same value loadSubscriptionState falls back to when the status
     * request does not succeed.
     */
    private val subscriptionState = mutableStateOf<Code>(OneUnit())
    /**
     * Typed as Any because it holds whatever state the shield interactor returns; IdleShieldState
     * is both the start value and the fallback on failure.
     */
    private val shieldState = mutableStateOf<Any>(value = IdleShieldState())
    /**
     * Despite its name it carries the app version as text; the one-value flow is shared eagerly,
     * so "" is seen only before that value arrives.
     */
    private val languageState = flowOf(appUtilsProvider.appVersion().toString())
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")
    /**
     * Written only by the subscription observer in startObservers.
     */
    private val loadingState = mutableStateOf(false)
    /**
     * Lazy sharing starts collecting the cloaking flag at the first subscriber and reports false
     * until then.
     */
    private val cloakingState = cloakingGateway.isCloakingEnabled().stateIn(
        viewModelScope,
        SharingStarted.Lazily, false
    )

    /**
     * The init block is declared after the fields, so every state holder exists before the
     * observers begin writing to them.
     */
    init {
        startObservers()
    }

    fun getLoadingFlow(): State<Boolean> {
        return loadingState
    }

    /**
     * Each call builds a new shared flow with its own upstream collection, replaying the last
     * Locale built from the country code.
     */
    fun getLanguageFlow(): SharedFlow<Locale> {
        return languageGateway.observeMapped()
            .map { languages ->
                Locale(languages.countryCode)
            }.shareIn(viewModelScope, SharingStarted.Lazily, 1)
    }

    /**
     * Replays the latest value to late collectors; startObservers collects one such flow, and each
     * further call adds another collection of the gateway.
     */
    fun getShieldStateFlow(): SharedFlow<SubscriptionV3?> {
        return shieldSubscriptionGateway.observeShieldSubscription()
            .shareIn(viewModelScope, SharingStarted.Lazily, 1)
    }

    fun getShieldState(): State<Any> {
        return shieldState
    }

    fun getSubscriptionState(): State<Code> {
        return subscriptionState
    }

    /**
     * Eager sharing begins at the first call and keeps the user flow collected until
     * viewModelScope is cancelled.
     */
    fun getUserFlow() = userGateway.user
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Runs the request in viewModelScope and waits for it; a non-Success result, or a Success with
     * null data, yields "" because of the safe cast and the elvis fallback.
     */
    suspend fun fetchUserData(): String = viewModelScope.async {
        val requestResult = getUserDataInteractor.execute(AutoConnectRequest())
        val result = requestResult.await() as? Success<GetUserDataInteractor.Response>
        return@async result?.value?.data ?: ""
    }.await()

    fun getLanguageState(): StateFlow<String> {
        return languageState
    }

    fun getPlanIdFlow(): StateFlow<String> {
        // A null slot maps to "". A slot with 2 of 5 devices used maps to "2/5".
        return subscriptionGateway.subscriptionSlotFlow().map { slot ->
            slot?.let {
                "${slot.used}/${slot.total}"
            } ?: ""
        }.stateIn(viewModelScope, SharingStarted.Lazily, "")
    }

    fun getSubscriptionFlow(): SharedFlow<SubscriptionV3?> {
        return subscriptionGateway.subscriptionAccountFlow()
            .shareIn(viewModelScope, SharingStarted.Lazily, 1)
    }

    fun getCloakingState(): StateFlow<Boolean> {
        return cloakingState
    }

    /**
     * On Success the value is cast to ShieldResult and its state is shown; any other result resets
     * shieldState to IdleShieldState, so an earlier state is not left on screen.
     */
    private suspend fun loadShieldState(subscription: SubscriptionV3?) {
        val requestResult = getShieldSubscriptionStateInteractor.execute(
            GetShieldSubscriptionStateInteractor.ShieldAction(subscription)
        )

        when (val result = requestResult.await()) {
            is Success<*> -> {
                shieldState.value = (result.value as GetShieldSubscriptionStateInteractor.ShieldResult).state
            }

            else -> {
                shieldState.value = IdleShieldState()
            }
        }
    }

    /**
     * Uses the same pattern as loadShieldState; any non-Success result resets subscriptionState to
     * OneUnit.
     */
    private suspend fun loadSubscriptionState(subscription: SubscriptionV3?) {
        val requestResult = getSubscriptionStateInteractorImpl.execute(
            SubscriptionStatusUseCase.Request(subscription)
        )
        when (val result = requestResult.await()) {
            is Success<*> -> {
                subscriptionState.value = (result.value as SubscriptionStatusUseCase.Response).subscriptionState
            }

            else -> {
                subscriptionState.value = OneUnit()
            }
        }
    }

    private fun startObservers() {
        viewModelScope.launch {
            launch {
                // Collect handles emissions one at a time, so a slow status request, purchase read
                // or price lookup delays the handling of the next subscription value.
                getSubscriptionFlow().collect { subscription ->
                    loadSubscriptionState(subscription)
                    // first() takes one snapshot of the purchases per emission rather than
                    // following later changes.
                    val purchases = billingApi.getService().getPurchases().first()

                    // All four conditions must hold. For example, a null subscription, an empty
                    // purchase list, or a status equal to PlanType.DEFAULT.value goes to the else
                    // branch and sets loadingState to false.
                    if (LocaleUtils.isSupported() && purchases.isNotEmpty() && subscription != null && subscription.status != PlanType.DEFAULT.value) {
                        val products = billingApi.getService().getPriceMap()
                        var isNoPeriod = false

                        // Any purchased product without a billing period turns the flag off
                        for (purchase in purchases) {
                            if (products.containsKey(purchase.productId)) {
                                val product = products.get(purchase.productId)
                                if (product?.period == "NO PERIOD") {
                                    isNoPeriod = true
                                }
                            }
                        }

                        // For example, if one of two purchases maps to a product whose period is
                        // "NO PERIOD", loadingState becomes false. If none does, or a productId is
                        // missing from the price map, it becomes true.
                        loadingState.value = !isNoPeriod
                    } else {
                        loadingState.value = false
                    }
                }
            }

            // Runs beside the subscription observer under the same parent coroutine, so the two
            // flows are handled independently and both stop when viewModelScope is cancelled.
            launch {
                getShieldStateFlow().collect { shieldSubscription ->
                    loadShieldState(shieldSubscription)
                }
            }
        }
    }

    /**
     * Clicks sent to both providers use a readable name for AMPLITUDE and a snake_case name for
     * KINESIS.
     */
    fun trackAppSettingsClicked() {
        themeRepository.tracker().trackEvent("APP settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("app_settings_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackCancelSubscriptionClicked() {
        themeRepository.tracker().trackEvent("Cancel subscription button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackHelpClicked() {
        themeRepository.tracker().trackEvent("Help settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("help_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackLoginScreenClicked() {
        themeRepository.tracker().trackEvent("go_to_login_screen_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackMyAccountClicked() {
        themeRepository.tracker().trackEvent("My account clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("my_account_clicked", AnalyticsProvider.KINESIS)
    }

    /**
     * The AMPLITUDE event always carries placement "Settings Screen"; the KINESIS event carries a
     * reason chosen from the class of state.
     */
    fun trackUpgradeBannerClicked(state: Code) {
        themeRepository.tracker().trackWithProperty("upgrade banner clicked", "placement", "Settings Screen", AnalyticsProvider.AMPLITUDE)
        var params = ""
        // For example, a TwelveUnits state sends "canceled", while OneUnit and any class not
        // listed fall to else and send "".
        when (state) {
            is EightUnits,
            is SpanUnits,
            is FourUnits -> {
                params = "subscription_end"
            }
            is TwelveUnits, is ElevenUnits -> {
                params = "canceled"
            }
            is FourteenUnits, is SixUnits -> {
                params = "empty_subscription"
            }
            is ThirteenUnits, is SevenUnits -> {
                params = "valid"
            }
            else -> {
                params = ""
            }
        }
        themeRepository.tracker().trackEventWithProperties(
            "upgrade_clicked",
            mapOf(
                "event_properties__reason_of_upgrade" to params
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun trackSettingsScreenShown() {
        themeRepository.tracker().trackEvent("settings_screen_shown", AnalyticsProvider.KINESIS)
    }

    /**
     * The initial-screen property is the route name that NavigationRoutes gives for
     * NavigationType.SETTINGS.
     */
    fun trackSignupScreenClicked() {
        themeRepository.tracker().trackEventWithProperties("go_to_signup_screen_clicked", mapOf(
            "event_properties__initial_screen" to NavigationRoutes.routeName(NavigationType.SETTINGS)
        ), AnalyticsProvider.KINESIS)
    }

    fun trackVpnSettingsClicked() {
        themeRepository.tracker().trackEvent("VPN settings clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.tracker().trackEvent("vpn_settings_clicked", AnalyticsProvider.KINESIS)
    }

}
