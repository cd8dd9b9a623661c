/*
 * Works out which annual tariff a breach-alert premium upsell offers, writes it into the pending
 * tariff, and starts a store purchase for it. On init it tracks an impression and collects the
 * billing service flow, re-resolving the tariff on each emission. onScreenCreated registers
 * per-screen purchase callbacks, so a purchase is only handled after it has run. On success,
 * handleAlertAction refreshes the subscription and routes the result by user type through
 * resolveUserPlan. Premium, shield, loading and user state are eager StateFlows that hold false or
 * null until their sources emit.
 */
package app.breach

import android.app.Activity
import androidx.lifecycle.viewModelScope

import com.user.api.UserV2

import analytics.AnalyticsProvider
import app.config.PlanCategory
import app.config.PlanType
import app.locale.LocaleUtils
import app.payment.screen.PaymentScreenViewModel
import app.purchase.model.PurchaseLocal
import app.subscription2.SubscriptionGateway
import billing.PriceProductsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import products.ProductGateway
import shield.ShieldSubscriptionGateway

class BreachPremiumViewModel(
    subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val productGateway: ProductGateway,
) : PaymentScreenViewModel("Breach Premium Screen") {

    /**
     * A null subscription maps to false, so this stays false both before the first emission and
     * when no shield subscription exists.
     */
    private val premiumState: StateFlow<Boolean> = shieldSubscriptionGateway.observeShieldSubscription()
        .map { it?.status == PlanType.active() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            false
        )

    // The state flow is created once and shared by all readers.
    val shieldStatus = shieldSubscriptionGateway.observeShieldSubscription()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Mirrors the restore-in-progress flag so the screen can show a spinner while a restore runs.
     */
    private val isLoading = featureFlags.restoreInProgress()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The impression is tracked before collection starts, so it is logged once per view model even
     * if the billing flow never emits.
     */
    init {
        trackPremiumShown()
        onScreenAppeared()
    }

    override fun onScreenAppeared() {
        // onScreenResolved launches its own coroutine in viewModelScope, so collectLatest cannot
        // cancel it; several resolutions may overlap, and the last one to finish sets the pending
        // tariff.
        viewModelScope.launch {
            billingClient.getService().getFlow()
                .collectLatest { onScreenResolved() }
        }
    }

    fun getPremiumState(): StateFlow<Boolean> = premiumState

    // The state flow is created once and shared by all readers.
    val userFlow: StateFlow<UserV2?> = userProvider.user
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun onUpgradeClick(activity: Activity) {
        launchPurchase(activity)
    }

    val loadingState: StateFlow<Boolean> = isLoading

    private fun launchPurchase(activity: Activity) {
        // Takes the most recent known purchase; both the product id and the token must be
        // non-empty to reach the else branch.
        val current = billingClient.getService().getPurchases().value.lastOrNull()
        val recentETag = current?.purchaseToken
        val uid = current?.productId

        when {
            uid.isNullOrEmpty() || recentETag.isNullOrEmpty() -> {
                // If the pending tariff is null or not a PriceProductsData, an empty product id is
                // passed to purchase.
                billingClient.getService().purchase(
                    activity,
                    (getPendingTariff().value as? PriceProductsData)?.productItem ?: "",
                    "",
                    0,
                    screenName
                )
            }
            else -> {
                billingClient.getService().purchase(
                    activity,
                    (getPendingTariff().value as? PriceProductsData)?.productItem ?: "",
                    "",
                    0,
                    screenName
                )
            }
        }
    }

    private fun handleAlertAction(purchase: PurchaseLocal?, message: String?) {
        // A null purchase is ignored, so no progress is shown.
        purchase?.also { p ->
            viewModelScope.launch(scopeContext) {
                // The progress flag is emitted on Main even though the coroutine runs on
                // scopeContext.
                withContext(Dispatchers.Main) { progressMutableState.tryEmit(true) }
                refreshSubscription()
                // Waits 1.5 seconds after the refresh before sending the result; missing ids are
                // sent as empty strings.
                delay(1_500)
                resolveUserPlan(p.productId ?: "", p.purchaseToken ?: "")
            }
        }
    }

    private fun onAlertFailed(purchase: PurchaseLocal?, failingReason: String) {
        // Only the reason is used; the purchase argument is not read.
        showFailedPaymentBanner(failingReason)
    }

    override fun onScreenCreated(screen: String) {
        billingClient.getService().also {
            // Both listeners are keyed by the screen name, so callbacks reach this view model only
            // for that screen.
            it.setOnPurchaseListener(screen, ::handleAlertAction)
            it.setOnPurchaseFailedListener(screen, ::onAlertFailed)
        }
    }

    // Guests and signed-out users take a different payment path than registered users.
    suspend fun resolveUserPlan(productId: String, reason: String) {
        // Reads a single snapshot of the user rather than waiting for later sign-ins.
        val currentUser: UserV2? = userProvider.user.first()
        when {
            currentUser == null -> {
                submitPaymentResult(productId, reason)
            }
            // A user whose email is the literal "guest" is treated like a missing user.
            currentUser.email == "guest" -> {
                submitPaymentResult(productId, reason)
            }
            else -> {
                submitPaymentRequest(productId, reason)
            }
        }
    }

    fun trackDialogShown() {
        themeRepository.analytics().trackEventWithParams(
            "User dialog shown",
            mapOf(
                "Type" to "breach alert",
            ),
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackPremiumClicked() {
        themeRepository.analytics().trackEvent("alert premium clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackPremiumShown() {
        themeRepository.analytics().trackEvent("alert premium shown", AnalyticsProvider.AMPLITUDE)
    }

    override fun onScreenResolved(screen: String) {
        viewModelScope.launch {
            val sub = subscriptionGateway.subscriptionAccountFlow().first()
            // True only when the account's gateway equals the store category label; a null account
            // gives false.
            val hasActiveSubscription = sub?.gateway == PlanCategory.STORE.label

            // With an unsupported locale, prices come from the local product catalog instead of
            // the billing service.
            if (!LocaleUtils.isSupported()) {
                val localProducts = productGateway.getProducts().first()
                // Products with no screens are skipped, and the screens of all other products are
                // flattened into one list.
                val screens = localProducts.mapNotNull { it.screens }.flatMap { it.toList() }

                getPendingTariff().value = when {
                    // An active plan billed outside the store selects the "no Google Subs" screen
                    // with a 49.99 fallback; every other case, including a null account, selects
                    // the "with Google Subs" screen with a 29.99 fallback.
                    sub?.status == PlanType.active() && !hasActiveSubscription -> {
                        val product = screens.firstOrNull { it.screen == "Breach no Google Subs aos" }
                        // If no screen matches, product is null, no SKU matches, and both the
                        // price and the product id fall back to their preset values.
                        val productSku = localProducts.firstOrNull { it.item == product?.product }
                        PriceProductsData(
                            formattedPrice = "\$${productSku?.price ?: "49.99"}",
                            productItem = product?.product ?: "com.android.veepn.annual.2"
                        )
                    }
                    else -> {
                        val product = screens.firstOrNull { it.screen == "Breach with Google Subs aos" }
                        val productSku = localProducts.firstOrNull { it.item == product?.product }
                        PriceProductsData(
                            formattedPrice = "\$${productSku?.price ?: "29.99"}",
                            productItem = product?.product ?: "com.android.veepn.annual.4"
                        )
                    }
                }
                return@launch
            }

            // Without tariffs configured for the screen, fall back to the preset annual plan.
            if (sub?.status == PlanType.active() && !hasActiveSubscription) {
                val noSubTariff = billingClient.getService().getProducts("Breach no Google Subs aos")
                if (noSubTariff.isEmpty()) {
                    // The price-map entry for the preset annual product is reused with screenOrder
                    // reset to 0; if it is absent, a fixed $29.99 tariff is built.
                    getPendingTariff().value = billingClient.getService().getPriceMap()
                        .filterKeys { it == "com.android.veepn.annual.4" }
                        .mapValues { it.value.copy(screenOrder = 0) }["com.android.veepn.annual.4"]
                        ?: PriceProductsData(
                            formattedPrice = "\$29.99",
                            productItem = "com.android.veepn.annual.4"
                        )
                    return@launch
                }
                // Only the tariff with screenOrder 0 is offered; if none has it, find returns null
                // and the pending tariff becomes null.
                getPendingTariff().value = noSubTariff.values.find { it.screenOrder == 0 }
            } else {
                val noSubTariff = billingClient.getService().getProducts("Breach with Google Subs aos")
                if (noSubTariff.isEmpty()) {
                    // Same fallback as above, with the other preset annual product and a fixed
                    // $49.99 price.
                    getPendingTariff().value = billingClient.getService().getPriceMap()
                        .filterKeys { it == "com.android.veepn.annual.2" }
                        .mapValues { it.value.copy(screenOrder = 0) }["com.android.veepn.annual.2"]
                        ?: PriceProductsData(
                            formattedPrice = "\$49.99",
                            productItem = "com.android.veepn.annual.2"
                        )
                    return@launch
                }
                // As in the other branch, no tariff with screenOrder 0 leaves the pending tariff
                // null.
                getPendingTariff().value = noSubTariff.values.find { it.screenOrder == 0 }
            }
        }
    }
}
