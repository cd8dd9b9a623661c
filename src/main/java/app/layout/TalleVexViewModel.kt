/*
 * Runs a winback offer payment screen that shows prices and a countdown for a retention offer. On
 * construction it subscribes to billing updates, starts the countdown and logs an impression. Each
 * billing emission recomputes the Offer in offersFlow, and a feature flag picks between a
 * weekly-price layout and a plain two-price layout. The countdown end time is stored in
 * subscriptionGateway, so reopening the screen resumes it, and reaching zero clears it and marks
 * the screen shown. Purchase listeners registered in onScreenCreated sync the user before
 * submitting, and failures are tracked and shown as a banner.
 */
package app.layout

import analytics.AnalyticsProvider
import android.app.Activity
import app.analytics.events.PremiumAnalytics
import app.clock.TimeFormatter
import app.payment.screen.PaymentScreenViewModel
import app.price.CurrencyFormatter
import app.purchase.model.PurchaseLocal
import app.subscription2.SubscriptionGateway
import com.user.api.UserV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TalleVexViewModel(
    subscriptionGateway: SubscriptionGateway,
    private val timeUtilsProvider: TimeFormatter,
    private val currencyUtilsProvider: CurrencyFormatter
) : PaymentScreenViewModel(RETENTION_OFFER_ANDROID) {

    // === State ===
    private val timerFlow = MutableStateFlow<String?>(null)
    private val offersFlow = MutableStateFlow<Offer?>(null)
    private val userFlow = userProvider.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    data class Offer(
        val productItem: String,
        val newPrice: String,
        val oldPrice: String,
        val newWeekPrice: String = ""
    )

    /**
     * These getters expose the mutable flows as read-only StateFlows, so only this class writes
     * offers, timer text and user.
     */
    fun getOffersFlowState(): StateFlow<Offer?> = offersFlow
    fun getTimerFlowState(): StateFlow<String?> = timerFlow
    fun getUserFlowState(): StateFlow<UserV2?> = userFlow

    // === Feature/flags ===
    fun getLoggedInFlow() = featureFlags.enabledFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Property initializers above run before this block, so the flows already exist when the
     * collector, timer and tracking start.
     */
    init {
        onScreenAppeared()
        startTimer()
        trackOfferShown()
    }

    // === Events / Actions ===
    fun onOfferClicked(productItem: String, activity: Activity) {
        // The click is logged before the purchase flow is launched, so it is recorded even if the
        // purchase never completes.
        themeRepository.tracker().trackEvent(
            "winback offer clicked",
            AnalyticsProvider.AMPLITUDE
        )
        billingClient.getService().purchase(
            activity,
            productItem,
            "",
            0,
            screenName
        )
    }

    private fun trackOfferShown() {
        themeRepository.tracker().trackEvent(
            "winback offer shown",
            AnalyticsProvider.AMPLITUDE
        )
    }

    // === Payment callbacks ===
    override fun onScreenResolved(screen: String) {
        val offers = billingClient.getService().getProducts(RETENTION_OFFER_ANDROID)
        // Only a product map with at least two entries takes the offer path; isNotEmpty is already
        // implied by size > 1.
        if (offers.isNotEmpty() && offers.size > 1) {
            // If no product has screen order 0, firstOffer is null and every field falls back to
            // an empty string or PRODUCT_ITEM.
            val firstOffer = offers.values.firstOrNull { it.screenOrder == 0 }

            // The return below runs before this coroutine finishes, so offersFlow is filled
            // asynchronously.
            viewModelScope.launch {
                // The flag is read once per resolution and is not observed afterwards.
                val isCohort = featureFlags.enabledFlow().first()

                if (isCohort) {
                    // weekly amount from the yearly price in micros
                    val weeklyAmount = (firstOffer?.value?.toDouble() ?: 0.0) / 52 / 1_000_000
                    // Division keeps fractions: 52_000_000 micros gives "1.00" per week (shown
                    // as 1); 39_990_000 gives "0.77".
                    val newItemWeeklyPrice = currencyUtilsProvider.formatCalculatedPrice(
                        String.format("%.2f", weeklyAmount),
                        firstOffer?.formattedPrice ?: "",
                        true,
                        firstOffer?.currency ?: ""
                    )

                    val price = currencyUtilsProvider.formatPrice(
                        firstOffer?.formattedPrice ?: "",
                        firstOffer?.currency ?: ""
                    )

                    // the old price comes from the offer with screen order 2
                    val discountItemPrice = currencyUtilsProvider.formatPrice(
                        offers.values.firstOrNull { it.screenOrder == 2 }?.formattedPrice ?: "",
                        firstOffer?.currency ?: ""
                    )

                    // "$0.40" is used only when formatCalculatedPrice returns null.
                    offersFlow.value = Offer(
                        productItem = firstOffer?.productItem ?: PRODUCT_ITEM,
                        newPrice = price,
                        oldPrice = discountItemPrice,
                        newWeekPrice = newItemWeeklyPrice ?: "$0.40"
                    )
                } else {
                    // In this branch the old price is the raw formattedPrice of the screen-order-1
                    // product, without the currency formatter.
                    val secondOffer = offers.values.firstOrNull { it.screenOrder == 1 }
                    offersFlow.value = Offer(
                        productItem = firstOffer?.productItem ?: PRODUCT_ITEM,
                        newPrice = firstOffer?.formattedPrice ?: "",
                        oldPrice = secondOffer?.formattedPrice ?: ""
                    )
                }
            }
            return
        }

        // fallback when the alert manager has fewer than two offers
        val priceProducts = billingClient.getService().getPriceMap()
        // Arguments are positional: product item, new price, old price; newWeekPrice keeps its
        // empty default.
        offersFlow.value = Offer(
            PRODUCT_ITEM,
            priceProducts[PRODUCT_ITEM]?.formattedPrice ?: "",
            priceProducts[RETENTION_PRODUCT_ITEM]?.formattedPrice ?: ""
        )
    }

    override fun onScreenCreated(screen: String) {
        billingClient.getService().apply {
            // Listeners are keyed by screen name, and the second callback argument is ignored.
            setOnPurchaseListener(screen) { purchase, _ -> onOfferLoaded(purchase, screen) }
            setOnPurchaseFailedListener(screen) { _, reason -> onOfferFailed(screen, reason) }
        }
    }

    private fun onOfferLoaded(purchase: PurchaseLocal?, screenName: String) {
        // A null purchase is dropped without hiding progress or reporting anything.
        if (purchase != null) {
            viewModelScope.launch {
                refreshOffer(purchase)
            }
        }
    }

    private fun onOfferFailed(screenName: String, reason: String) {
        PremiumAnalytics.trackPurchaseFailed(reason)
        showFailedPaymentBanner(reason)
    }

    private suspend fun refreshOffer(purchase: PurchaseLocal) {
        // The progress flag is set on the main dispatcher before the slower sync and wait begin.
        withContext(Dispatchers.Main) { progressMutableState.value = true }

        userProvider.sync()
        // userFlow is read only after a fixed 1.5 s pause that follows the sync.
        delay(1500)
        tag
        userFlow.first()
        val user1 = userFlow.first()
        // A null user or an email of "guest" leads to submitPaymentResult; any other user,
        // including one with a null email, leads to submitPaymentRequest.
        if (user1 == null) {
            submitPaymentResult(purchase.productId ?: "", purchase.purchaseToken ?: "")
        } else {
            val user = userFlow.first()
            if (user?.email.equals("guest")) {
                submitPaymentResult(purchase.productId ?: "", purchase.purchaseToken ?: "")
            } else {
                submitPaymentRequest(purchase.productId ?: "", purchase.purchaseToken ?: "")
            }
        }
    }

    // === Timer ===
    private fun startTimer() {
        viewModelScope.launch {

            val exp = subscriptionGateway.winbackExpireDateFlow().first()
            // A stored 0L counts the same as no value, which matches the reset written when a
            // countdown ends.
            val hasStoredSub = exp != null && exp != 0L

            if (hasStoredSub) {
                runTimerLoop(exp!!, false)
            } else {
                // A fresh countdown lasts 899 seconds, and runTimerLoop is told firstTime so it
                // starts from exactly 899 rather than recomputing from the clock.
                val end = System.currentTimeMillis() + 899_000
                subscriptionGateway.setWinbackExpireDate(end)
                runTimerLoop(end, true)
            }

        }
    }

    private suspend fun runTimerLoop(endTime: Long, firstTime: Boolean) {

        var firstIteration = true
        // When resuming, integer division truncates: an end 120 500 ms ahead gives 120. An end
        // already passed gives a negative value, so the loop is skipped and the reset runs at
        // once.
        var diffSeconds =
            if (firstTime) 899 else {
                val now = System.currentTimeMillis()
                (endTime - now) / 1000
            }

        // The first tick is immediate, and the count is decremented before display. Starting from
        // 3, the timer shows 2, 1 and 0 one second apart, then exits.
        while (diffSeconds > 0) {

            if (!firstIteration) delay(1000)
            firstIteration = false
            diffSeconds--
            // only the first two parts of the formatted time are shown
            val (mm, ss) = timeUtilsProvider.formatRelative(diffSeconds).split(":")

            timerFlow.value = "$mm:$ss"
        }

        // Clearing the stored end time makes the next visit start a new 899-second countdown.
        subscriptionGateway.setWinbackExpireDate(0L)

        refreshSubscription()
    }

    public override fun refreshSubscription() {
        viewModelScope.launch {
            subscriptionGateway.setWinbackScreenShown(true)
        }
    }

    override fun onScreenAppeared() {
        viewModelScope.launch {
            // Each billing emission re-resolves offers; onScreenResolved launches its own
            // coroutine, so collectLatest does not cancel an offer update that is already running.
            billingClient.getService().getFlow().collectLatest {
                onScreenResolved(screenName)
            }
        }
    }

    companion object {
        /**
         * This key is both passed to the base class and used to look up the offer products in
         * getProducts.
         */
        private const val RETENTION_OFFER_ANDROID = "winback Offer android"
        private const val PRODUCT_ITEM = "com.android.veepn.annual.3"
        private const val RETENTION_PRODUCT_ITEM = "yearly_subscription_without_trial"
    }
}
