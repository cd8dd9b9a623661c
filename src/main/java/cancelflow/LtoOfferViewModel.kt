/*
 * Drives a cancellation-flow offer screen: it holds the offer's figures in Compose state, starts
 * from fixed defaults and replaces them whenever the billing service's flow emits. Each emission
 * reruns onScreenResolved, which picks a premium plan and a weekly plan from the screen's products
 * or the price map, derives a per-week price and an old yearly price, and publishes a new Content.
 * launchPurchase reads the product id from that state. The purchase listener set in
 * onScreenCreated turns a completed purchase into a payment request after a refresh and a pause.
 */
package cancelflow

import android.app.Activity
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.price.CurrencyFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.payment.screen.PaymentScreenViewModel

class LtoOfferViewModel(private val currencyUtilsProvider: CurrencyFormatter) : PaymentScreenViewModel("NewLTO") {

    /**
     * integerPricePerWeek and nonIntegerPricePerWeek hold the per-week price split at its
     * separator, with the separator kept at the front of the fractional part.
     */
    data class Content(
        val newProductId: String,
        val newProductPrice: String,
        val newProductPricePerWeek: String,
        val integerPricePerWeek: String,
        val nonIntegerPricePerWeek: String,
        val newProductDiscountPercent: String,
        val oldProductPrice: String,
        val currencySign: String
    )

    /** What the screen shows until the catalogue's offer is read: no product yet, the usual offer's figures. */
    private fun defaultContent() = Content(
        newProductId = "",
        newProductPrice = "$19.99",
        newProductPricePerWeek = "$0.40",
        integerPricePerWeek = "0",
        nonIntegerPricePerWeek = ".38",
        newProductDiscountPercent = "96%",
        oldProductPrice = "$519.48",
        currencySign = "$"
    )

    private val mutableUiState = mutableStateOf(defaultContent())

    val uiState: State<Content> = mutableUiState

    /**
     * The flow collection starts before the shown event is logged, so figures begin loading as
     * soon as the model exists.
     */
    init {
        onScreenAppeared()
        trackScreenShown()
    }

    override fun onScreenAppeared() {
        viewModelScope.launch {
            // Every emission, not just the first, reloads products and overwrites uiState.
            billingClient.getService().getFlow().collect {
                onScreenResolved(screenName)
            }
        }
    }

    fun launchPurchase(activity: Activity) {
        val offerId = billingClient.getService().getTrialOffer()
        val discountId = billingClient.getService().getDiscountOffer()

        // An empty id means onScreenResolved has not yet published, so the annual product is
        // bought instead.
        val productId = uiState.value.newProductId.ifEmpty { "com.android.veepn.annual.3" }
        // The trial offer is passed only when both a trial and a discount offer exist; otherwise
        // the purchase goes ahead with an empty offer id.
        if (!discountId.isNullOrEmpty() && !offerId.isNullOrEmpty()) {
            billingClient.getService().purchase(activity, productId, offerId, 0, screenName)
        } else {
            billingClient.getService().purchase(activity, productId, "", 0, screenName)
        }
    }

    fun startPurchase(productId: String, purchaseToken: String) {
        viewModelScope.launch {
            submitPaymentRequest(productId, purchaseToken)
        }
    }

    fun onChangePlanClicked() {
        themeRepository.tracker().logEvent("Cancel surway LTO change my plan clicked", amplitudes)
    }

    fun onDeclineOfferClicked() {
        themeRepository.tracker().logEvent("Cancel surway LTO decline offer clicked", amplitudes)
    }

    fun trackScreenShown() {
        themeRepository.tracker().logEvent("Cancel surway LTO screen shown", amplitudes)
    }

    override fun onScreenResolved(screen: String) {
        super.onScreenResolved(screen)
        viewModelScope.launch {
            val subscriptions = billingClient.getService().getProducts(screen)
            val fallbacks = billingClient.getService().getPriceMap()
            // The plan at screenOrder 0 is the one offered; without it, the price map's annual
            // entry stands in and is copied with screenOrder 0.
            var premium = subscriptions.values.find { it.screenOrder == 0 }
            if (premium == null) {
                premium = fallbacks["com.android.veepn.annual.3"]?.copy(screenOrder = 0)
            }
            val weekly = subscriptions.values.find { it.screenOrder == 1 } ?: fallbacks["weekly_subscription"]
            // Price is in micros; spread over 52 weeks
            val pricePerWeek = premium?.value?.let { (it / 52000000.0f).toString() } ?: "$0.40"
            // Example: a value of 19990000 gives "0.38442308", split into "0" and ".38442308", and
            // take(3) keeps ".38".
            val split = pricePerWeek.split(".", ",")
            val delimiter = pricePerWeek.find { it == '.' || it == ',' }
            val integers = split.getOrElse(0) { "0" }
            val fractional = (delimiter.toString() + split.getOrNull(1)).takeIf { it.isNotEmpty() }?.trim()?.take(3) ?: ".38"
            val currency = premium?.currency ?: "USD"
            val currencySign = currencyUtilsProvider.getSymbol(currency)
            // The yearly figure for the old price is the weekly plan's price, cents included, times
            // 52.
            val yearlyPrice = weekly?.value?.times(52)?.div(1000000.0)?.toString()
            val formattedYearly = currencyUtilsProvider.formatCalculatedPrice(yearlyPrice.toString(), "USD100", true, weekly?.currency ?: "USD")
            val formattedWeekly = currencyUtilsProvider.formatCalculatedPrice(premium?.formattedPrice.toString(), "USD100", true, currency)

            // The discount percent stays fixed. Each text field falls back to its default when the
            // formatter returns null.
            mutableUiState.value = Content(
                newProductId = premium?.productItem ?: "com.android.veepn.annual.3",
                newProductPrice = formattedWeekly ?: "$19.99",
                newProductPricePerWeek = pricePerWeek,
                integerPricePerWeek = integers,
                nonIntegerPricePerWeek = fractional,
                newProductDiscountPercent = "96%",
                oldProductPrice = formattedYearly ?: "$519.48",
                currencySign = currencySign
            )
        }
    }

    override fun onScreenCreated(screen: String) {
        billingClient.getService().apply {
            // Listeners are keyed by screen, so only purchases made from this screen reach them.
            setOnPurchaseListener(screen) { purchase, _ ->
                if (purchase != null) {
                    viewModelScope.launch {
                        // The progress flag is emitted on the main dispatcher before the
                        // subscription refresh, so the progress indicator shows during the refresh
                        // and the 1500 ms wait.
                        withContext(Dispatchers.Main) {
                            progressMutableState.tryEmit(true)
                        }
                        refreshSubscription()
                        delay(1500)
                        // A missing product id or token is sent as an empty string, and
                        // startPurchase submits it in a coroutine of its own.
                        startPurchase(purchase.productId ?: "", purchase.purchaseToken ?: "")
                    }
                }
            }
            setOnPurchaseFailedListener(screen) { _, failingReason ->
                showFailedPaymentBanner(failingReason)
            }
        }
    }
}
