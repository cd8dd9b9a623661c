/*
 * View model for an AI chat premium paywall that picks a price to offer, starts purchases and
 * reacts to their outcome. Construction tracks a shown event, then watches the billing service
 * flow, and each emission re-runs onScreenResolved. That method writes one PriceProductsData into
 * the pending tariff, based on locale support and the current subscription. Purchase callbacks
 * registered in onScreenCreated show progress, refresh the subscription, wait, then call
 * processUserSignIn. Two shield subscription flows are exposed as eagerly started state.
 */
package aichat.premium

import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.config.PlanCategory
import app.config.PlanType
import app.result2.Success as SuccessResult
import app.locale.LocaleUtils
import app.payment.screen.PaymentScreenViewModel
import app.subscription2.SubscriptionGateway
import billing.PriceProductsData
import coroutine.request.RequestHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import products.ProductGateway
import product.model.ScreenProduct
import analytics.AnalyticsProvider
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import shieldstate.IdleShieldState
import shieldstate.LoadingShieldState

internal class AiChatPremiumViewModel(
    shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val vpnSubscriptionGateway: SubscriptionGateway,
    private val productsGateway: ProductGateway,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
) : PaymentScreenViewModel("Ai Chat Premium Screen") {

    /**
     * Eager sharing starts collecting at construction, so the status is present before any UI
     * subscribes; a null subscription maps to 0, which is also the initial value.
     */
    val userState = shieldSubscriptionGateway.observeShieldSubscription().map { it?.status ?: 0 }.stateIn(
        viewModelScope, SharingStarted.Eagerly, 0
    )

    // Resolves the shield state for every plan update; falls back to the idle state on failure
    val subscriptionState = shieldSubscriptionGateway.observeShieldSubscription().map {
        // await suspends this map step until the interactor finishes; any result other than
        // SuccessResult yields IdleShieldState.
        val result = getShieldSubscriptionStateInteractor(
            GetShieldSubscriptionStateInteractor.ShieldAction(it)
        ).await()
        if (result is SuccessResult) (result.value as GetShieldSubscriptionStateInteractor.ShieldResult).state else IdleShieldState()
    }.stateIn<LoadingShieldState>(viewModelScope, SharingStarted.Eagerly, IdleShieldState())

    /**
     * Runs after the properties declared above it but before userFlow, because Kotlin initializes
     * members in declaration order; the shown event is tracked before billing observation starts.
     */
    init {
        trackPremiumShown()
        onScreenAppeared()
    }

    /**
     * collectLatest only cancels its own block, and onScreenResolved launches a separate
     * coroutine, so an earlier resolution keeps running when a new emission arrives.
     */
    override fun onScreenAppeared() {
        super.onScreenAppeared()
        viewModelScope.launch {
            billingClient.getService()
                .getFlow()
                .collectLatest {
                    onScreenResolved(screenName)
                }
        }
    }

    fun onPurchaseClicked(activity: Activity) {
        launchPurchaseFlow(activity)
    }

    private fun launchPurchaseFlow(activity: Activity) {
        val origin = ""
        val screenOrder = 0

        // Reads the latest known purchase from the current purchases snapshot; primary and
        // secondary are null when there is none.
        val current = billingClient.getService().getPurchases().value.lastOrNull()
        val primary = current?.productId
        val secondary = current?.purchaseToken

        // Falls back to the annual plan when no product is loaded
        val selectedProduct = screenState.value
            ?.keys
            ?.firstOrNull()
            ?: "com.android.veepn.annual.2"

        // Both branches pass identical arguments, so the existing purchase id and token do not
        // change which product is bought.
        if (!secondary.isNullOrEmpty() && !primary.isNullOrEmpty()) {
            billingClient.getService().purchase(
                activity, selectedProduct, origin, screenOrder, screenName
            )
        } else {
            billingClient.getService().purchase(
                activity, selectedProduct, origin, screenOrder, screenName
            )
        }
    }

    /**
     * first() suspends until the user provider emits. A null user or an email containing "guest"
     * goes to submitPaymentResult; any other user goes to submitPaymentRequest.
     */
    suspend fun processUserSignIn(userId: String, signInToken: String) {
        val currentUser = userProvider.user.first()
        if (currentUser == null) {
            submitPaymentResult(userId, signInToken)
        } else if (currentUser.email.contains("guest")) {
            submitPaymentResult(userId, signInToken)
        } else {
            submitPaymentRequest(userId, signInToken)
        }
    }

    /**
     * Each tracking helper sends one named event to one analytics provider;
     * trackCreateAccountClicked is the only one that sends two events.
     */
    fun trackCreateAccountPopupClosed() =
        themeRepository.analytics().track(
            "create_account_popup_close_clicked",
            AnalyticsProvider.KINESIS
        )

    fun trackCreateAccountClicked() {
        themeRepository.analytics().track(
            "User dialog create account clicked",
            AnalyticsProvider.AMPLITUDE
        )
        themeRepository.analytics().track(
            "create_account_popup_create_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    fun trackCreateAccountPopupShown() =
        themeRepository.analytics().track(
            "create_account_popup_shown",
            AnalyticsProvider.KINESIS
        )

    fun trackPremiumClicked() =
        themeRepository.analytics().track(
            "aichat premium clicked",
            AnalyticsProvider.AMPLITUDE
        )

    fun trackPremiumShown() =
        themeRepository.analytics().track(
            "aichat premium shown",
            AnalyticsProvider.AMPLITUDE
        )

    /**
     * Picks the pending tariff. Example: with a supported locale, status equal to PlanType.DEFAULT
     * and a gateway that is not STORE, an empty no-subs product map falls back to the annual.4
     * price entry, or to "$29.99" if that entry is absent. In every other supported-locale case,
     * annual.2 and "$49.99" are used.
     */
    override fun onScreenResolved(screen: String) {
        viewModelScope.launch {
            val currentSubscription = vpnSubscriptionGateway.subscriptionAccountFlow().first()
            // True only when a subscription exists and its gateway equals PlanCategory.STORE's
            // value.
            val isSubsFree = currentSubscription != null
                    && currentSubscription.gateway == PlanCategory.STORE.value
            if (LocaleUtils.isSupported()) {
                if (currentSubscription != null &&
                    currentSubscription.status == PlanType.DEFAULT.value &&
                    !isSubsFree
                ) {
                    val withSubscriptionsMap = billingClient.getService()
                        .getProducts("Ai Chat no Google Subs aos")
                    if (withSubscriptionsMap.isEmpty()) {
                        // filterKeys leaves at most the single annual.4 entry, and mapValues
                        // forces its screenOrder to 0. getOrElse then returns that entry or builds
                        // the fallback.
                        val priceProductsData = billingClient.getService()
                            .getPriceMap()
                            .filterKeys { it == "com.android.veepn.annual.4" }
                            .mapValues { it.value.copy(screenOrder = 0) }
                            .getOrElse("com.android.veepn.annual.4") {
                                PriceProductsData(
                                    formattedPrice = "$29.99",
                                    productItem = "com.android.veepn.annual.4"
                                )
                            }
                        getPendingTariff().value = priceProductsData
                    } else {
                        // Takes the first product with screenOrder 0; if none matches, the pending
                        // tariff is set to null.
                        val priceProductsData = withSubscriptionsMap.values
                            .firstOrNull { it.screenOrder == 0 }
                        getPendingTariff().value = priceProductsData
                    }
                } else {
                    val withSubscriptionsMap = billingClient.getService()
                        .getProducts("Ai Chat with Google Subs aos")
                    if (withSubscriptionsMap.isEmpty()) {
                        // Same lookup as the annual.4 path, but for annual.2 with a "$49.99"
                        // fallback.
                        val priceProductsData = billingClient.getService()
                            .getPriceMap()
                            .filterKeys { it == "com.android.veepn.annual.2" }
                            .mapValues { it.value.copy(screenOrder = 0) }
                            .getOrElse("com.android.veepn.annual.2") {
                                PriceProductsData(
                                    formattedPrice = "$49.99",
                                    productItem = "com.android.veepn.annual.2"
                                )
                            }
                        getPendingTariff().value = priceProductsData
                    } else {
                        val priceProductsData = withSubscriptionsMap.values
                            .firstOrNull { it.screenOrder == 0 }
                        getPendingTariff().value = priceProductsData
                    }
                }
            } else {
                // Unsupported locales price from the products gateway instead: first() takes one
                // snapshot, and the loop flattens every product's screens, skipping null lists.
                val products = productsGateway.getProducts().first()
                val screenProducts = mutableListOf<ScreenProduct>()
                products.forEach { product ->
                    product.screens?.let { screenProducts.addAll(it) }
                }
                if (currentSubscription != null &&
                    currentSubscription.status == PlanType.DEFAULT.value &&
                    !isSubsFree
                ) {
                    val screenProduct = screenProducts.find {
                        it.screen == "Breach no Google Subs aos"
                    }
                    val itemProduct = screenProduct?.product
                    // With no screen match, itemProduct is null and the price falls back to the
                    // literal string. Note the swap: this DEFAULT branch uses 49.99 and annual.2.
                    val formattedPrice = products.find {
                        it.item == itemProduct
                    }?.price ?: "49.99"
                    // The template prefixes a dollar sign, so a price of "49.99" becomes "$49.99".
                    val priceProductsData = PriceProductsData(
                        formattedPrice = "$${formattedPrice}",
                        productItem = itemProduct ?: "com.android.veepn.annual.2"
                    )
                    getPendingTariff().value = priceProductsData
                } else {
                    val screenProduct = screenProducts.find {
                        it.screen == "Breach with Google Subs aos"
                    }
                    val itemProduct = screenProduct?.product
                    // Mirrors the branch above with a 29.99 and annual.4 fallback.
                    val formattedPrice = products.find {
                        it.item == itemProduct
                    }?.price ?: "29.99"
                    val priceProductsData = PriceProductsData(
                        formattedPrice = "$${formattedPrice}",
                        productItem = itemProduct ?: "com.android.veepn.annual.4"
                    )
                    getPendingTariff().value = priceProductsData
                }
            }
        }
    }

    /**
     * Listeners are registered on the billing service under the given screen key.
     */
    override fun onScreenCreated(screen: String) {
        with(billingClient.getService()) {
            setOnPurchaseListener(screen) { purchasedProduct, _ ->
                purchasedProduct?.let { product ->
                    viewModelScope.launch(scopeContext) {
                        withContext(Dispatchers.Main) {
                            progressMutableState.tryEmit(true)
                        }
                        refreshSubscription()
                        delay(1500)
                        processUserSignIn(
                            product.productId.orEmpty(),
                            product.purchaseToken.orEmpty()
                        )
                    }
                }
            }
            // A failed purchase only shows the banner with the error message; no progress state is
            // changed here.
            setOnPurchaseFailedListener(screen) { _, errorMessage ->
                showFailedPaymentBanner(errorMessage)
            }
        }
    }

    /**
     * Starts eagerly with null until the user provider emits.
     */
    val userFlow = userProvider.user.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )
}
