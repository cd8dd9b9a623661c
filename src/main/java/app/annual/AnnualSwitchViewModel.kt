/*
 * Drives the switch-to-annual payment screen: a countdown whose end time is stored through
 * SubscriptionGateway, the list of products shown, analytics events and purchase handling. The
 * init block starts the countdown coroutine, subscribes to billing updates and logs the shown
 * event. Each billing flow emission re-resolves products into mutableScreenState. The countdown
 * writes remainingTime, and when it reaches zero it clears the stored expiry and refreshes
 * subscriptions. Purchase results come back through the listeners set in onScreenCreated, which
 * pick between submitPaymentResult and submitPaymentRequest based on the current user.
 */
package app.annual

import analytics.AnalyticsProvider
import android.app.Activity
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.clock.TimeFormatter
import app.payment.screen.PaymentScreenViewModel
import app.subscription2.SubscriptionGateway
import billing.PriceProductsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnnualSwitchViewModel(
    private val timeUtilsProvider: TimeFormatter,
    subscriptionGateway: SubscriptionGateway
) : PaymentScreenViewModel("switch to annual screen") {

    /**
     * Holds only the minutes and seconds text; "15:00" is shown until the countdown coroutine
     * writes its first value.
     */
    private val remainingTime = mutableStateOf("15:00")

    fun getRemainingTime(): State<String> = remainingTime

    /**
     * The countdown is launched in a coroutine, so it does not hold up the product subscription or
     * the analytics event that follow.
     */
    init {
        startExpiryWatcher()
        onScreenAppeared()
        trackScreenShown()
    }

    fun purchase(activity: Activity, product: String) {
        launchPurchaseFlow(activity, product)
    }

    fun trackScreenClicked() {
        themeRepository.analytics()
            .logEvent("Switch plan screen clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun trackScreenClosed() {
        themeRepository.analytics()
            .logEvent("Switch plan screen closed", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    fun refreshSubscriptions() {
        refreshSubscription()
    }

    private suspend fun runCountdown(targetTimeMillis: Long, isFirstTime: Boolean) {
        // A new countdown always starts at 900 seconds. A resumed one uses what is left of the
        // stored target: 120500 ms ahead gives 120 seconds, and a target already passed gives zero
        // or less, so the loop is skipped.
        val totalSeconds = if (isFirstTime) {
            TOTAL_COUNTDOWN_SECONDS
        } else {
            (targetTimeMillis - System.currentTimeMillis()) / 1000
        }
        var remainingSeconds = totalSeconds
        // The first tick is shown right away, later ones once per second.
        var shouldDelay = false
        // From 900 the first pass shows 899 at once, then one second is taken off per delay until
        // 0 is shown.
        while (remainingSeconds > 0) {
            if (shouldDelay) {
                delay(1000)
            }
            remainingSeconds--
            val parts = timeUtilsProvider.formatRelative(remainingSeconds).split(":")
            remainingTime.value = "${parts[0]}:${parts[1]}"
            shouldDelay = true
        }
        // Writing 0 marks the countdown as spent, so the next start treats it as missing and
        // begins a fresh 900 seconds.
        subscriptionGateway.setSwitchAnnualExpireDate(0)
        refreshSubscriptions()
    }

    private fun startExpiryWatcher() {
        viewModelScope.launch {
            // Reads only the first stored value; later changes to the expiry do not restart this
            // countdown.
            val storedExpiry = subscriptionGateway.switchAnnualExpireDateFlow().first()
            if (storedExpiry == null || storedExpiry == 0L) {
                // 900000 ms is the same span as TOTAL_COUNTDOWN_SECONDS. The target is stored
                // before counting, so a reopened screen resumes from it.
                val newExpiry = System.currentTimeMillis() + COUNTDOWN_DURATION_MILLIS
                subscriptionGateway.setSwitchAnnualExpireDate(newExpiry)
                runCountdown(newExpiry, true)
            } else {
                runCountdown(storedExpiry, false)
            }
        }
    }

    // Changes the running subscription when one is known, otherwise starts a new purchase.
    private fun launchPurchaseFlow(activity: Activity, sku: String) {
        // The running subscription is the store's last purchase.
        val current = billingClient.getService().getPurchases().value.lastOrNull()
        val subId = current?.productId
        val obfuscatedId = current?.purchaseToken
        // Both branches make the same purchase call; only the branch with a known purchase token
        // and product ID catches exceptions and shows the generic error.
        if (!obfuscatedId.isNullOrEmpty() && !subId.isNullOrEmpty()) {
            try {
                billingClient.getService().purchase(activity, sku, "", 0, screenName)
            } catch (e: Exception) {
                showGenericError(activity)
            }
        } else {
            billingClient.getService().purchase(activity, sku, "", 0, screenName)
        }
    }

    private fun trackScreenShown() {
        themeRepository.analytics()
            .logEvent("Switch plan screen shown", arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    override fun onScreenAppeared() {
        super.onScreenAppeared()
        viewModelScope.launch {
            // collectLatest re-resolves products on every billing emission, for as long as
            // viewModelScope is active.
            billingClient.getService().getFlow().collectLatest {
                onScreenResolved(screenName)
            }
        }
    }

    override fun onScreenResolved(screen: String) {
        super.onScreenResolved(screen)
        val resolved = billingClient.getService().getProducts("switch to annual screen")
        // With nothing configured for this screen, the store's price map is filtered to the annual
        // and weekly IDs, and screenOrder is set to 0 for annual and 1 for weekly.
        if (resolved.isEmpty()) {
            val all = billingClient.getService().getPriceMap()
            val filtered = all.filterKeys { it == "com.android.veepn.annual.2" || it == "weekly_subscription" }
            val sorted = filtered.mapValues { entry ->
                when (entry.key) {
                    "com.android.veepn.annual.2" -> entry.value.copy(screenOrder = 0)
                    "weekly_subscription" -> entry.value.copy(screenOrder = 1)
                    else -> entry.value
                }
            }
            // When the store has no prices for either ID, fixed USD entries are emitted instead,
            // so the screen still has two products to show.
            if (sorted.isEmpty()) {
                mutableScreenState.tryEmit(
                    mapOf(
                        "com.android.veepn.annual.2" to PriceProductsData(
                            currency = "USD",
                            formattedPrice = "$49.99",
                            productItem = "com.android.veepn.annual.2",
                            screenOrder = 0
                        ),
                        "weekly_subscription" to PriceProductsData(
                            currency = "USD",
                            formattedPrice = "9.99",
                            productItem = "weekly_subscription",
                            screenOrder = 0
                        )
                    )
                )
            } else {
                mutableScreenState.tryEmit(sorted)
            }
        } else {
            // tryEmit does not suspend; whether a value is dropped depends on how the base class
            // configured mutableScreenState.
            mutableScreenState.tryEmit(resolved)
        }
    }

    companion object {
        private const val COUNTDOWN_DURATION_MILLIS = 900000L
        private const val TOTAL_COUNTDOWN_SECONDS = 900L
    }

    override fun onScreenCreated(screen: String) {
        val alert = billingClient.getService()
        // Listeners are kept by the billing service under a screen name, so results for this
        // screen arrive here.
        alert.setOnPurchaseListener("switch to annual screen") { purchase, user ->
            if (purchase != null) {
                viewModelScope.launch(scopeContext) {
                    withContext(Dispatchers.IO) {
                        progressMutableState.tryEmit(true)
                    }
                    // Waits a second after showing progress before the current user is read.
                    delay(1000)
                    val current = userProvider.user.first()
                    // A missing user is marked unregistered and, like a guest, goes through
                    // submitPaymentResult; any other user goes through submitPaymentRequest.
                    // Missing product ID or token are sent as empty strings.
                    if (current == null) {
                        featureFlags.setRegistered(false)
                        submitPaymentResult(
                            purchase.productId ?: "",
                            purchase.purchaseToken ?: ""
                        )
                    } else {
                        val active = userProvider.user.first()
                        if (active?.email == "guest") {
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
                }
            }
        }
        // Failures are registered under the screen argument, not the fixed name used for
        // successful purchases.
        alert.setOnPurchaseFailedListener(screen) { purchase, error ->
            showFailedPaymentBanner(error)
        }
    }

}
