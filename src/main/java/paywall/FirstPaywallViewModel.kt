/*
 * Drives a three-card paywall. Construction starts collecting the billing service's flow, and each
 * emission rebuilds the left, center and right price pairs and a trial start date into a private
 * state flow. getUiStateFlow merges that state with the snackbar state and the freemium flag for
 * the UI. handleEvent routes UI events: purchase clicks store the chosen product and start
 * billing, and the other clicks push integer codes into a channel read through getNavigationFlow.
 * Purchase results come back through listeners registered in onScreenCreated, which show progress,
 * refresh, wait and then pass the product id and token to completePurchase.
 */
package paywall

import android.app.Activity
import android.util.Log
import app.analytics.events.PremiumAnalytics
import app.clock.TimeFormatter
import app.language.LanguageGateway
import app.payment.screen.PaymentScreenViewModel
import app.price.CurrencyFormatter
import app.theme4.SnackbarState
import billing.PriceProductsData
import java.util.Locale
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstPaywallViewModel(
    private val currencyUtilsProvider: CurrencyFormatter,
    private val timeUtilsProvider: TimeFormatter,
    private val localeGateway: LanguageGateway
) : PaymentScreenViewModel("vea_13_paywall") {

    /**
     * Starts empty and is filled by onScreenResolved. Its snackbarState and isFreemium values
     * never reach the UI, because getUiStateFlow replaces both.
     */
    private val uiState: MutableStateFlow<FirstPaywallTrialModeState> = MutableStateFlow(
        FirstPaywallTrialModeState.empty()
    )

    /**
     * With default capacity this channel buffers nothing, so trySend delivers a code only if a
     * collector is already waiting on getNavigationFlow; otherwise the code is dropped. The codes
     * are -1 dismiss, 1 back, 2 close and 3 restore click.
     */
    private val viewEffectChannel = Channel<Int>()
    private val viewEffectFlow = viewEffectChannel.receiveAsFlow()

    /**
     * Starting collection here means prices load as soon as the view model exists, before any
     * screen callback.
     */
    init {
        onScreenAppeared()
    }

    companion object {
        private const val LOG_TAG = "FirstPaywallViewModel"
    }

    sealed class PaywallEvent {
        data class OnPurchaseClick(
            val activity: Activity,
            val tryAgain: Boolean,
            val continueClick: Boolean,
            val selectedProduct: String = ""
        ) : PaywallEvent()

        object OnShown : PaywallEvent()
        object OnRestoreClick : PaywallEvent()
        object OnCloseClick : PaywallEvent()
        object OnBackClick : PaywallEvent()
    }

    data class FirstPaywallTrialModeState(
        val selectedProduct: String,
        val canRestore: Boolean,
        val isFreemium: Boolean,
        val startSubscriptionDate: String,
        val snackbarState: SnackbarState,
        val leftPrice: Pair<String, String>,
        val rightPrice: Pair<String, String>,
        val centerPrice: Pair<String, String>
    ) {
        companion object {
            fun empty() = FirstPaywallTrialModeState(
                selectedProduct = "",
                canRestore = false,
                isFreemium = false,
                startSubscriptionDate = "",
                snackbarState = SnackbarState(false),
                leftPrice = "" to "",
                rightPrice = "" to "",
                centerPrice = "" to ""
            )

            /**
             * Each price pair here is product id to display price, and the center id matches
             * selectedProduct, so the center card starts selected.
             */
            fun defaultState() = FirstPaywallTrialModeState(
                selectedProduct = "com.android.veepn.annual.2.trial",
                canRestore = true,
                isFreemium = true,
                startSubscriptionDate = "",
                snackbarState = SnackbarState(false),
                leftPrice = "com.android.veepn.lifetime.1" to "$49.99",
                rightPrice = "com.android.veepn.weekly.trial" to "$0.99",
                centerPrice = "com.android.veepn.annual.2.trial" to "$7.99"
            )

        }
    }

    /**
     * Listeners are keyed by the screen name. A null purchase is ignored. On success, progress is
     * shown on Main, the subscription is refreshed, 1500 ms pass, and then completePurchase runs
     * in this coroutine's own scope. Null ids or tokens become empty strings.
     */
    override fun onScreenCreated(screen: String) {
        super.onScreenCreated(screen)
        billingClient.getService().setOnPurchaseListener(screen) { purchase, _ ->
            if (purchase != null) {
                viewModelScope.launch {
                    withContext(Dispatchers.Main) {
                        progressMutableState.tryEmit(true)
                    }
                    refreshSubscription()
                    delay(1500)
                    completePurchase(
                        purchase.productId ?: "",
                        purchase.purchaseToken ?: "",
                        this,
                    )
                }
            }
        }
        // Failures are tracked with their reason, and the same reason goes to the failure banner.
        billingClient.getService().setOnPurchaseFailedListener(screen) { _, failingReason ->
            PremiumAnalytics
                .trackPurchaseFailed(failingReason)
            showFailedPaymentBanner(failingReason)
        }
    }

    override fun onScreenAppeared() {
        viewModelScope.launch {
            // collectLatest cancels the previous block on each new emission. onScreenResolved
            // starts its own coroutine, though, so an earlier date and state update still
            // finishes.
            billingClient.getService().getFlow().collectLatest {
                onScreenResolved(screenName)
            }
        }
    }

    fun sendDismissEvent() = viewEffectChannel.trySend(-1)

    fun getNavigationFlow() = viewEffectFlow

    /**
     * Eagerly shared with an initial value of true, so until the flag first emits, restore counts
     * as in progress and plain purchase clicks are ignored.
     */
    private val restoreInProgressState: StateFlow<Boolean> =
        featureFlags.restoreInProgress().stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private fun restoreInProgressFlow() = restoreInProgressState

    /**
     * Each call builds a new eagerly started StateFlow in viewModelScope. It emits only after all
     * three sources have emitted and shows the empty state until then.
     */
    fun getUiStateFlow(): StateFlow<FirstPaywallTrialModeState> = combine(
        uiState, snackbarState,
        featureFlags.freemiumMode()
    ) { state, snakBarWithMessage, mode ->
        return@combine state.copy(
            snackbarState = snakBarWithMessage,
            isFreemium = mode
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = FirstPaywallTrialModeState.empty()
    )

    /**
     * Buys whatever product uiState currently holds, with an empty offer token and proration mode
     * 0.
     */
    fun launchBillingFlow(
        activity: Activity,
        tryAgain: Boolean,
        continueClick: Boolean
    ) {
        // tryAgain skips the restore check entirely.
        if (tryAgain) {
            billingClient.getService().purchase(
                activity = activity,
                productId = uiState.value.selectedProduct,
                offerToken = "",
                prorationMode = 0,
                screen = screenName,
            )
            return
        }
        // For example, tryAgain=false, restore in progress and continueClick=false returns without
        // buying; the same click with continueClick=true buys.
        if (restoreInProgressFlow().value && !continueClick) return
        billingClient.getService().purchase(
            activity = activity,
            productId = uiState.value.selectedProduct,
            offerToken = "",
            prorationMode = 0,
            screen = screenName,
        )
    }

    /**
     * Uses the given scope, or viewModelScope when it is null.
     */
    fun completePurchase(
        productId: String, purchaseToken: String,
        coroutineScope: CoroutineScope?
    ) {
        (coroutineScope ?: viewModelScope).launch {
            // Takes only the first user emission. An email of "guest" goes to submitPaymentResult
            // and any other user goes to submitPaymentRequest. The elvis branch runs only for a
            // null user, because also returns the user itself.
            userProvider.user.first()?.also {
                if (it.email == "guest") submitPaymentResult(
                    productId, purchaseToken,
                )
                else submitPaymentRequest(productId, purchaseToken)

            } ?: let {
                // A missing user is marked unregistered before the result is submitted.
                featureFlags.setRegistered(false)
                submitPaymentResult(productId, purchaseToken)
            }
        }
    }

    fun handleEvent(event: PaywallEvent) {
        when (event) {
            is PaywallEvent.OnPurchaseClick -> {
                // logDebug appends the receiver after the message, so this logs text like
                // "tryAgain = trueFirstPaywallViewModel".
                LOG_TAG.logDebug{"tryAgain = ${event.tryAgain}"}
                event.selectedProduct.logDebug{"selected Product = "}
                // An empty selection keeps the stored product, which after loading is the center
                // card's.
                if(event.selectedProduct.isNotEmpty()){
                    uiState.update { it.copy(selectedProduct = event.selectedProduct) }
                }

                launchBillingFlow(
                    event.activity,
                    event.tryAgain,
                    event.continueClick
                )
            }

            is PaywallEvent.OnShown -> {
                // startPaymentFlow is the only action taken for the shown event.
                startPaymentFlow()
            }

            is PaywallEvent.OnRestoreClick -> {
                // The restore click records the proceed-with-ads event before it sends navigation
                // code 3.
                PremiumAnalytics
                    .trackProceedWithAds()
                viewEffectChannel.trySend(3)
            }

            is PaywallEvent.OnBackClick -> {
                viewEffectChannel.trySend(1)
            }

            is PaywallEvent.OnCloseClick -> {
                viewEffectChannel.trySend(2)
            }
        }
    }

    override fun onScreenResolved(screen: String) {
        super.onScreenResolved(screen)
        // Falls back to the whole price map when the screen has no products of its own.
        val productItems = billingClient.getService().getProducts(screen)
            .ifEmpty {
                billingClient.getService().getPriceMap()
            }

        // Tracks an error only when both sources are empty; defaults from fromKey still fill the
        // cards.
        if (productItems.isEmpty()) {
            PremiumAnalytics.trackTariffShowError(screenName)
        }
        // Screen order 0 is the left card, 1 the center card and 2 the right card
        val leftSrc = productItems.values.firstOrNull {
            it.screenOrder == 0
        } ?: productItems["com.android.veepn.lifetime.1"] ?: PriceProductsData.fromKey(
            "com.android.veepn.lifetime.1"
        )

        val centerSrc = productItems.values.firstOrNull {
            it.screenOrder == 1
        } ?: productItems["com.android.veepn.annual.2.trial"] ?: PriceProductsData.fromKey(
            "com.android.veepn.annual.2.trial"
        )

        val rightSrc = productItems.values.firstOrNull {
            it.screenOrder == 2
        } ?: productItems["com.android.veepn.weekly.trial"] ?: PriceProductsData.fromKey(
            "com.android.veepn.weekly.trial"
        )

        // The fixed key is passed to formatPrice, and the second part of each result is turned
        // into a string for display.
        val left = leftSrc.formatPrice("com.android.veepn.lifetime.1", currencyUtilsProvider).let { it.first to it.second.toString() }
        val center = centerSrc.formatPrice("com.android.veepn.annual.2.trial", currencyUtilsProvider).let { it.first to it.second.toString() }
        val right = rightSrc.formatPrice("com.android.veepn.weekly.trial", currencyUtilsProvider).let { it.first to it.second.toString() }

        // Runs on IO because it waits for the language flow.
        viewModelScope.launch(Dispatchers.IO) {
            val currentLanguage = localeGateway.observeMapped().first()
            // The country code is passed as the language argument of Locale.
            val locale = Locale(currentLanguage.countryCode)
            // Three days is 259,200,000 ms added to the current time, formatted as day and full
            // month name.
            val date = System.currentTimeMillis() + 3.days.inWholeMilliseconds
            val formattedDate = timeUtilsProvider.formatWithPattern(date, "dd MMMM", locale)
            // Every resolve resets selectedProduct to the center card, replacing any earlier
            // click.
            uiState.update {
                it.copy(
                    selectedProduct = centerSrc.productItem
                        ?: "com.android.veepn.annual.2.trial",
                    startSubscriptionDate = formattedDate,
                    leftPrice = left,
                    rightPrice = right,
                    centerPrice = center,
                )
            }
        }
    }
}

/**
 * Always logs under the fixed tag, with the message first and the receiver appended after it.
 */
private fun String.logDebug(message: () -> String) {
    Log.d("FirstPaywallViewModel", message() + this)
}
