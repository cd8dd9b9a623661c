/*
 * Renders the paywall price screen by reading PaywallViewModel state as lifecycle-aware Compose
 * state, building remembered click handlers, and passing them with formatted price pairs into one
 * of two layouts chosen by planType. Most handlers check the network first and show a
 * no-connection snackbar instead of acting. A startup effect hands navType to the view model and
 * loads the screen. Other effects react to purchase results, error events and snackbar visibility.
 * The close path is shared by the close button and the system back handler and depends on premium
 * status and the back-stack reset flag.
 */
package app.paywall

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.events.PremiumAnalytics
import oz.CancelFlowRouteProvider
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.dialog.AppDialog
import feature.BottomBarHolderApi as BottomBarHolder
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import app.price.CurrencyFormatter
import app.pricing.constraints.NewPriceScreen
import com.ralvidor.connect.R
import locals.LocalAppTheme
import app.subscription.testprobasic.PlanType
import app.subscription.testprobasic.TestProBasicScreen
import paywall.handlePurchaseSuccess
import app.subscription.ui.rememberBasicMonthlyPrices
import app.subscription.ui.rememberBasicYearlyPrices
import app.subscription.ui.rememberCommonPrices
import app.subscription.ui.rememberInitMonthlyPrices
import app.subscription.ui.rememberInitYearlyPrices
import app.subscription.ui.rememberProMonthlyPrices
import app.subscription.ui.rememberProYearlyPrices
import app.settings2.sendFeedbackEmail as sendSupportEmail
import theme.AppTheme
import app.theme4.FullScreenLoader as LoadingOverlay
import app.theme4.SnackbarState
import auth2.RefreshResult
import webview.api.SupportDialogArgs
import com.constant.NavigationType
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Every dependency except navType defaults to a Koin instance: the root-qualified navigator, and a
 * view model created with a fixed parameter string. navType has no default, so every caller must
 * pass it; it drives the close rules and is given to the view model at start.
 */
@Composable
fun PriceScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    paywallViewModel: PaywallViewModel = koinViewModel(parameters = { parametersOf("price screen android") }),
    bottomBarHolder: BottomBarHolder = koinInject(),
    routeProvider: CancelFlowRouteProvider = koinInject(),
    navType: NavigationType,
    networkUtils: NetworkUtils = koinInject(),
    supportDialogArgs: SupportDialogArgs = koinInject(),
    superId: AppTheme = LocalAppTheme.current,
    deviceUtils: DeviceUtils = koinInject(),
    superUtils: CurrencyFormatter = koinInject()
) {
    val localContext = LocalContext.current
    val currentActivity = LocalActivity.current
    // showTrialState is already Compose state, so it is read through the delegate rather than
    // collected from a flow.
    val showTrial by paywallViewModel.showTrialState
    // priceProducts is a nullable map keyed by product id; the handlers treat null as "no product"
    // or as an empty id array.
    val priceProducts = paywallViewModel.priceProducts.collectAsStateWithLifecycle().value
    val isPremium by paywallViewModel.isPremium.collectAsStateWithLifecycle()
    val snackbarState by paywallViewModel.snackbarState.collectAsStateWithLifecycle()
    val isLoading by paywallViewModel.progressState.collectAsStateWithLifecycle()
    val dialogState by paywallViewModel.dialogState.collectAsStateWithLifecycle()
    // The initial null means nothing fires before the first event; each later non-null value
    // restarts the effect that handles error actions.
    val errorAction by paywallViewModel.getEvents().collectAsStateWithLifecycle(initialValue = null)
    val user by paywallViewModel.user.collectAsStateWithLifecycle()
    val planType by paywallViewModel.planType.collectAsStateWithLifecycle()
    val isReady by paywallViewModel.isReady.collectAsStateWithLifecycle()
    val shouldResetBackStack by paywallViewModel.shouldResetBackStack.collectAsStateWithLifecycle()
    // The device model is captured once and used as the body of the fallback support email.
    val feedbackText by remember { mutableStateOf(Build.MODEL) }

    // Without keys this lambda is created once and kept across recompositions. The click is logged
    // even when offline, and offline it only shows the snackbar.
    val onTermsClick: () -> Unit = remember {
        {
            paywallViewModel.logTermsClick()
            if (!networkUtils.isNetworkAvailable()) {
                paywallViewModel.showSnackbar(
                    SnackbarState(true, localContext.getString(R.string.no_internet_connection))
                )
            } else {
                // The privacy handler passes the same flag sequence after the URL and title, so
                // both pages open with the same web view settings.
                navigator.navigate(
                    supportDialogArgs.webViewRoute(
                        localContext.getString(R.string.terms_of_use_url),
                        localContext.getString(R.string.terms_of_use_title),
                        false, true, false, false, false, true, true, false
                    ).route()
                )
            }
        }
    }
    val onPrivacyClick: () -> Unit = remember {
        {
            paywallViewModel.logPrivacyClick()
            if (!networkUtils.isNetworkAvailable()) {
                paywallViewModel.showSnackbar(
                    SnackbarState(true, localContext.getString(R.string.no_internet_connection))
                )
            } else {
                navigator.navigate(
                    supportDialogArgs.webViewRoute(
                        localContext.getString(R.string.privacy_policy_url),
                        localContext.getString(R.string.privacy_policy),
                        false, true, false, false, false, true, true, false
                    ).route()
                )
            }
        }
    }
    // Unlike terms and privacy, a restore tap is not logged.
    val onRestoreClick: () -> Unit = remember {
        {
            if (!networkUtils.isNetworkAvailable()) {
                paywallViewModel.showSnackbar(
                    SnackbarState(true, localContext.getString(R.string.no_internet_connection))
                )
            } else {
                paywallViewModel.restorePurchases()
            }
        }
    }

    // getPaymentState returns Compose state, so a new result recomposes this screen and restarts
    // the effect keyed on it.
    val purchaseState by paywallViewModel.getPaymentState()
    // The effect restarts on every purchase state change. Loading needs no handling.
    LaunchedEffect(purchaseState) {
        when (purchaseState) {
            is RefreshResult.Loading -> {}
            is RefreshResult.Failure -> {
                paywallViewModel.hideProgress()
                paywallViewModel.showGenericError(localContext)
            }
            is RefreshResult.Success -> {
                // Progress is hidden before navigating so the loader does not stay over the next
                // destination.
                paywallViewModel.hideProgress()
                handlePurchaseSuccess(
                    navigator,
                    routeProvider,
                    paywallViewModel.navigationType ?: NavigationType.SUBSCRIPTIONS
                )
            }
        }
    }

    val priceLabel by paywallViewModel.priceLabel.collectAsStateWithLifecycle()
    val selectedProductId by paywallViewModel.selectedProductId.collectAsStateWithLifecycle()
    // The screen type is read once when this composable enters composition and is not re-read on
    // recomposition.
    val screenType by remember { mutableStateOf(deviceUtils.getScreenType()) }

    // Rebuilt when the products or the selection change. The click is tracked before the network
    // check, and with no activity nothing happens.
    val onContinueClick: () -> Unit = remember(priceProducts, selectedProductId) {
        {
            PremiumAnalytics.trackPurchaseButtonClicked()
            if (!networkUtils.isNetworkAvailable()) {
                paywallViewModel.showSnackbar(
                    SnackbarState(true, localContext.getString(R.string.no_internet_connection))
                )
            } else if (currentActivity != null) {
                paywallViewModel.purchaseSelected(currentActivity)
            }
        }
    }
    val onSubscriptionsClick: () -> Unit = remember {
        {
            navigator.navigate(bottomBarHolder.createBottomBar("SUBSCRIPTIONS").route())
        }
    }
    // If the map is null or lacks the id, the product is null but the purchase is still requested
    // with that id.
    val onProductClick: (String) -> Unit = remember(priceProducts) {
        { id: String ->
            val product = priceProducts?.get(id)
            if (currentActivity != null) {
                paywallViewModel.purchase(currentActivity, product, id)
            }
        }
    }
    // Order of fallbacks: offline shows the snackbar, an available activity goes through the view
    // model, and otherwise an email is composed with the user id, or -1 when there is no user.
    val onContactClick: () -> Unit = remember {
        {
            if (!networkUtils.isNetworkAvailable()) {
                paywallViewModel.showSnackbar(
                    SnackbarState(true, localContext.getString(R.string.no_internet_connection))
                )
            } else if (currentActivity != null) {
                paywallViewModel.contactSupport(currentActivity)
            } else {
                sendSupportEmail(localContext, feedbackText, user?.id ?: -1L, R.string.contact_support)
            }
        }
    }

    // The Unit key makes this run once per entry into composition; the navigation type is updated
    // before loadScreen, and both get the same navType.
    LaunchedEffect(Unit) {
        paywallViewModel.updateNavigationType(navType)
        paywallViewModel.loadScreen(navType)
    }

    // Closing is always allowed unless the paywall was opened from the splash screen without premium access
    val closeEnabled = remember(isPremium, isReady) {
        // For example, navType SPLASH with isPremium false gives false, so the close button is
        // disabled and back presses are ignored; any other navType gives true.
        navType.name != "SPLASH" || isPremium
    }
    val onClose: () -> Unit = remember(priceProducts, isPremium, isReady, shouldResetBackStack) {
        {
            // The current product ids are stored before leaving, or an empty array if products
            // have not loaded.
            paywallViewModel.setProductIds(priceProducts?.keys?.toTypedArray() ?: arrayOf())
            if (!isPremium) {
                // A user without premium only triggers canNavigate; no route is pushed here.
                navigator.canNavigate()
            } else {
                val typeName = navType.name
                // The bottom bar is pushed first with the whole stack cleared. The cancel flow below
                // is then pushed on top of it, so both navigations run when the reset flag
                // is set.
                if (shouldResetBackStack) {
                    navigator.navigate(bottomBarHolder.createBottomBar().route()) {
                        popUpTo(0) { inclusive = true }
                    }
                }
                // For premium users the first cancel-flow route is always pushed, whether or not
                // the reset happened above.
                navigator.navigate(routeProvider.firstCancelFlowNavType().route()) {
                    if (paywallViewModel.navigationType != null &&
                        paywallViewModel.navigationType != NavigationType.SPLASH
                    ) {
                        // Pop up to the entry below the current one
                        val backStack = navigator.navController?.currentBackStack?.value
                        // The second-to-last entry is the screen below this one; popUpTo without
                        // inclusive keeps it. For a stack [home, paywall] this pops paywall and
                        // leaves home under the cancel flow.
                        val previousRoute = backStack?.get(backStack.size - 2)?.destination?.route
                        if (previousRoute != null) {
                            popUpTo(previousRoute)
                        }
                    }
                }
            }
        }
    }

    LaunchedEffect(errorAction) {
        if (errorAction == null) return@LaunchedEffect
        // The action is matched by its literal text; a retry purchases again with a null product
        // and an empty id.
        if (errorAction == "try again") {
            if (currentActivity != null) {
                paywallViewModel.purchase(currentActivity, null, "", true)
            }
        }
        if (errorAction == "contact us") {
            onContactClick()
        }
        // This runs after any action, matched or not, so every non-null event reaches it.
        paywallViewModel.trySendEvent()
    }

    // Hides the snackbar shortly after it is shown.
    LaunchedEffect(snackbarState.show) {
        if (snackbarState.show) {
            // If show turns false within the 2000 ms, the key change cancels this effect and
            // clearSnackbar is not called.
            delay(2000L)
            paywallViewModel.clearSnackbar()
        }
    }

    // The handler is always enabled, so while close is disabled a back press is consumed and
    // nothing happens.
    BackHandler {
        if (closeEnabled) {
            onClose()
        }
    }

    // The dialog is composed on every pass and receives the current dialog state.
    AppDialog(dialogState)

    // Common prices are computed once and shared by both layouts.
    val commonPrices = rememberCommonPrices(priceProducts, superUtils)
    // INIT shows NewPriceScreen; any other plan type shows the layout with a PRO/BASIC switch.
    if (planType == PlanType.INIT) {
        val monthlyPrices = rememberInitMonthlyPrices(priceProducts, superUtils)
        val yearlyPrices = rememberInitYearlyPrices(priceProducts, superUtils)
        NewPriceScreen(
            superId,
            screenType == ScreenType.COMPACT,
            showTrial,
            user == null,
            closeEnabled,
            "91%",
            priceLabel,
            onTermsClick,
            onPrivacyClick,
            onRestoreClick,
            onContinueClick,
            onClose,
            onSubscriptionsClick,
            onProductClick,
            snackbarState,
            monthlyPrices,
            yearlyPrices,
            commonPrices
        )
    } else {
        // Tab index 0 selects PRO and any other index selects BASIC; the new planType then picks
        // which price pairs are remembered below.
        val onPlanTypeChanged: (Int) -> Unit = remember {
            { index: Int ->
                paywallViewModel.setLaunchType(if (index == 0) PlanType.PRO else PlanType.BASIC)
            }
        }
        // Declared without values so that each branch assigns them exactly once.
        val monthlyPrices: Pair<*, *>
        val yearlyPrices: Pair<*, *>
        if (planType == PlanType.PRO) {
            monthlyPrices = rememberProMonthlyPrices(priceProducts, superUtils)
            yearlyPrices = rememberProYearlyPrices(priceProducts, superUtils)
        } else {
            monthlyPrices = rememberBasicMonthlyPrices(priceProducts, superUtils)
            yearlyPrices = rememberBasicYearlyPrices(priceProducts, superUtils)
        }
        // Receives the same arguments as the INIT layout, plus planType and the tab-change
        // handler.
        TestProBasicScreen(
            superId,
            planType,
            screenType == ScreenType.COMPACT,
            showTrial,
            user == null,
            closeEnabled,
            "91%",
            priceLabel,
            onTermsClick,
            onPrivacyClick,
            onRestoreClick,
            onContinueClick,
            onClose,
            onSubscriptionsClick,
            onProductClick,
            onPlanTypeChanged,
            snackbarState,
            monthlyPrices,
            yearlyPrices,
            commonPrices
        )
    }

    // Composed after the layouts, so the loader is drawn over them while progress is active.
    if (isLoading) {
        LoadingOverlay()
    }
}
