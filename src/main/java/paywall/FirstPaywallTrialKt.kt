/*
 * Shows the trial paywall and connects it to its view model. FirstPaywallTrialMode collects the
 * view model's UI, progress, dialog, payment and error-action streams, reacts to them in effects,
 * and hands state and callbacks to a body composable, by default FirstPaywallTrialModeInternal.
 * User actions go back as PaywallEvent values through handleEvent. Navigation steps, purchase
 * results and error actions come back from the view model and become navigator calls, snackbars or
 * a support contact. The terms and privacy links and the steps that leave the paywall go through
 * runWhenOnline, and a successful purchase replaces the back stack through handlePurchaseSuccess.
 */
package paywall

import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.events.PremiumAnalytics
import app.components.GradientButton as PrimaryButton
import app.components.LegalFooter as PaywallFooter
import app.compose.view.PlateShape
import app.dialog.AppDialog
import app.navigation2.FeatureNavigatorViewModel as CancelFlowNavigator
import app.pricing.constraints.BlurButton as PaywallCloseButton
import app.pricing.constraints.ChooseYourFreeTrialPlate as PaywallTitle
import app.pricing.constraints.GetFullAccessPlate as FeatureList
import app.pricing.constraints.ProductsRowVea13 as PriceOptions
import app.settings2.sendFeedbackEmail
import app.theme4.FullScreenLoader as LoadingOverlay
import app.theme4.SnackbarState as SnackbarMessage
import app.theme4.ButtonHeightSmall as buttonHeight
import app.theme4.ButtonHeightLarge as buttonHeightTablet
import app.theme4.SpacingL as pricesBottomMargin
import app.theme4.SpacingM as pricesBottomMarginTablet
import app.theme4.SpacingL as screenPadding
import app.theme4.SpacingS as snackbarMargin
import app.theme4.SpacingM as spacingLarge
import app.theme4.SpacingS as spacingSmall
import app.theme4.SpacingL as titleBottomMargin
import app.theme4.SpacingM as titleBottomMarginTablet
import theme.AppTheme
import app.network.NetworkUtils
import auth2.RefreshResult
import dev.chrisbanes.haze.HazeState as BlurState
import dev.chrisbanes.haze.hazeSource as blurSource
import com.constant.NavigationType
import feature.BottomBarHolderApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import oz.CancelFlowRouteProvider
import paywall.FirstPaywallViewModel.PaywallEvent
import paywall.FirstPaywallViewModel.FirstPaywallTrialModeState as UiState
import com.ralvidor.connect.R
import com.google.accompanist.systemuicontroller.rememberSystemUiController as rememberSystemBarsController
import app.constants.ConstantsImpl as PaywallTheme
import unnamed.CaptionText as SnackbarText
import webview.api.SupportDialogArgs
import locals.LocalAppTheme

/**
 * Entry composable for the paywall. Its dependencies default to Koin lookups, with the navigator
 * taken from the "root"-qualified scope, so callers can pass their own. The default body passes no
 * isTablet, so it always lays out with the phone spacing and button height.
 */
@Composable
fun FirstPaywallTrialMode(
    launchType: NavigationType,
    cancelFlowNavigator: CancelFlowNavigator = koinViewModel(qualifier = named("root")),
    viewModel: FirstPaywallViewModel = koinViewModel(),
    routeProvider: CancelFlowRouteProvider = koinInject(),
    bottomBarHolder: BottomBarHolderApi = koinInject(),
    supportArgs: SupportDialogArgs = koinInject(),
    networkUtils: NetworkUtils = koinInject(),
    // The paywall's body; the second step (SecondStepPaywall) draws its own on the same plans.
    body: @Composable (UiState, (PaywallEvent) -> Unit, () -> Unit, () -> Unit) -> Unit = { state, event, terms, privacy ->
        FirstPaywallTrialModeInternal(uiState = state, onEvent = event, onTermsClick = terms, onPrivacyClick = privacy)
    },
) {
    // getUiStateFlow shares a new flow on each call, so it is taken once.
    val uiState by remember { viewModel.getUiStateFlow() }.collectAsStateWithLifecycle()
    // Drives the full-screen loader that is emitted after the body, at the end of this function.
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // Read as a Compose State rather than collected from a flow. Its value is the key of the
    // purchase effect below, so each new RefreshResult restarts that effect.
    val purchaseState by viewModel.getPaymentState()
    // Starts at null, which the error-action effect treats as nothing to handle.
    val errorAction by viewModel.getEvents().collectAsStateWithLifecycle(null)

    val context = LocalContext.current
    val activity = LocalActivity.current

    // Remembered once, so the body always gets the same lambda. The internal layout remembers its
    // click handlers without keys and relies on this one staying the same.
    val onEvent: (PaywallEvent) -> Unit = remember {
        { event -> viewModel.handleEvent(event) }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so it fires once each time the screen enters composition and not on
        // recompositions.
        PremiumAnalytics.trackTrialPremiumShown(launchType.name)
    }

    // The view model's steps: 1 back, 2 close, 3 on without a plan (with ads); -1 dismisses.
    LaunchedEffect(Unit) {
        // The collection lasts while this composable stays in composition and is cancelled when it
        // leaves. A step other than 1, 2 or 3 matches no branch and does nothing here.
        viewModel.getNavigationFlow().collect { paywallStep ->
            when (paywallStep) {
                1 -> cancelFlowNavigator.canNavigate()
                // The network is checked when the step arrives. If the device is offline, the user
                // stays on the paywall with the no-connection snackbar, and the step is not
                // retried.
                2, 3 -> runWhenOnline(networkUtils.isNetworkAvailable(), viewModel, context) {
                    cancelFlowNavigator.navigate(bottomBarHolder.createBottomBar().route()) {
                        // Clears the back stack, so the bottom-bar screen becomes the root and
                        // back cannot return to the paywall.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        }
    }

    LaunchedEffect(purchaseState) {
        // Loading does nothing, so any progress already shown stays up until Failure or Success
        // arrives.
        when (purchaseState) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Failure -> {
                // Progress is hidden before the error is shown, so the loader does not stay on top
                // of it.
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }
            is RefreshResult.Success -> {
                viewModel.hideProgress()
                handlePurchaseSuccess(cancelFlowNavigator, routeProvider, launchType)
            }
        }
    }

    LaunchedEffect(errorAction) {
        if (errorAction == null) return@LaunchedEffect
        // Retries the purchase with no product id, as the main button does, but with a different
        // pair of flags. When there is no activity, the retry is skipped without any message.
        if (errorAction == "try again") {
            activity?.let { onEvent(PaywallEvent.OnPurchaseClick(it, true, false)) }
        }
        if (errorAction == "contact us") {
            if (!networkUtils.isNetworkAvailable()) {
                viewModel.showSnackbar(
                    SnackbarMessage(true, context.getString(R.string.no_internet_connection))
                )
                // The action is cleared before returning, so "contact us" can fire again once
                // back online.
                viewModel.trySendEvent()
                return@LaunchedEffect
            }
            if (activity != null) {
                viewModel.contactSupport(activity)
            } else {
                // Without an activity, support falls back to a feedback email. The first user the
                // flow emits supplies the id, and -1 is sent when the flow completes empty or
                // emits a null user.
                val user = viewModel.userProvider.user.firstOrNull()
                sendFeedbackEmail(context, Build.MODEL, user?.id ?: -1L, R.string.contact_support)
            }
        }
        // Reached for both handled strings and for any other non-null action, so an unknown action
        // is cleared as well.
        viewModel.trySendEvent()
    }

    // Hides the snackbar shortly after it is shown.
    LaunchedEffect(uiState.snackbarState.show) {
        // Keyed only on the show flag. A new message while the snackbar is already visible does
        // not restart the two-second timer, and hiding it early cancels the pending delay.
        if (uiState.snackbarState.show) {
            delay(2000L)
            viewModel.clearSnackbar()
        }
    }
    // Called on every composition, and what it displays depends only on dialogState.
    AppDialog(dialogState)

    body(
        uiState,
        onEvent,
        {
            runWhenOnline(networkUtils.isNetworkAvailable(), viewModel, context) {
                // Terms and privacy open the same web view route with identical flags and differ
                // only in their URL and title strings.
                cancelFlowNavigator.navigate(supportArgs.webViewRoute(context.getString(R.string.terms_of_use_url), context.getString(R.string.terms_of_use_title), false, true, false, false, false, true, true, false).route())
            }
        },
        {
            runWhenOnline(networkUtils.isNetworkAvailable(), viewModel, context) {
                cancelFlowNavigator.navigate(supportArgs.webViewRoute(context.getString(R.string.privacy_policy_url), context.getString(R.string.privacy_policy), false, true, false, false, false, true, true, false).route())
            }
        },
    )

    if (isLoading) {
        LoadingOverlay()
    }
}

/** Runs [block] when online; otherwise the view model shows the no-connection snackbar. */
private inline fun runWhenOnline(online: Boolean, viewModel: FirstPaywallViewModel, context: android.content.Context, block: () -> Unit) {
    // The caller evaluates online before this runs, so the check reflects the moment of the tap or
    // navigation step rather than any later one.
    if (online) block()
    else viewModel.showSnackbar(SnackbarMessage(true, context.getString(R.string.no_internet_connection)))
}

/** A purchase registered: the animation of the switch to the trial, in place of the whole stack. */
fun handlePurchaseSuccess(navigator: CancelFlowNavigator, routeProvider: CancelFlowRouteProvider, launchType: NavigationType) {
    // Takes the launch type's name, the same value sent to analytics when the paywall was shown,
    // to pick the animation screen's route.
    navigator.navigate(routeProvider.switchAnimationScreenNavType(launchType.name).route()) {
        popUpTo(0) { inclusive = true }
    }
}

/**
 * Stateless layout of the paywall. Everything arrives through uiState and the callbacks, and the
 * defaults let it render on its own with an empty state and no-op handlers.
 */
@Composable
fun FirstPaywallTrialModeInternal(
    theme: AppTheme = LocalAppTheme.current,
    uiState: UiState = UiState.empty(),
    isTablet: Boolean = false,
    onEvent: (PaywallEvent) -> Unit = {},
    onTermsClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {},
) {
    val blurState = remember { BlurState() }
    // A fresh PaywallTheme instance supplies the images, colours and child styling here. The theme
    // parameter is used only when choosing the colours to restore on dispose.
    val paywallTheme = remember { PaywallTheme() }
    val activity = LocalActivity.current
    val systemBarsController = rememberSystemBarsController()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current

    // Paywall system bar colors while resumed, the app theme's colors once disposed
    DisposableEffect(lifecycle) {
        // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME at once. So
        // the paywall colours apply on first display as well as on every return from another
        // screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                systemBarsController.setStatusBarColor(Color.Transparent, false)
                systemBarsController.setNavigationBarColor(Color(0xFF05070E), darkIcons = false)
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            // On leaving, the icons turn dark unless the app theme is itself a PaywallTheme, and
            // the navigation bar takes the theme's own colour.
            systemBarsController.setStatusBarColor(Color.Transparent, theme !is PaywallTheme)
            systemBarsController.navigationBarDarkContentEnabled = theme !is PaywallTheme
            systemBarsController.setNavigationBarColor(Color(context.getColor(theme.navigationBarColor())))
            lifecycle.removeObserver(observer)
        }
    }

    // Remembered without keys, so it keeps calling the onEvent given at first composition.
    val onRestoreClick = remember { { onEvent(PaywallEvent.OnRestoreClick) } }
    // A plate tap buys the tapped product directly by passing its id. Without an activity the tap
    // does nothing.
    val onProductPurchase: (String) -> Unit = remember(activity) {
        { productId: String ->
            if (activity != null) {
                onEvent(PaywallEvent.OnPurchaseClick(activity, false, true, productId))
            }
        }
    }
    val onPurchaseClick = remember(activity) {
        {
            if (activity != null) {
                // Only the main button reports the click to analytics, and plate purchases send no
                // such event.
                PremiumAnalytics.trackPurchaseButtonClicked()
                onEvent(PaywallEvent.OnPurchaseClick(activity, false, true))
            }
        }
    }
    val onCloseClick = remember { { onEvent(PaywallEvent.OnCloseClick) } }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070E))
    ) {
        // Apart from the top bar, the layout is chained upward from the bottom. The footer sits on
        // the parent's bottom, the button above the footer, the features above the button, the
        // prices above the features, and the title above the prices.
        val (
            backgroundImage,
            gradient,
            topBar,
            title,
            prices,
            features,
            purchaseButton,
            footer,
            snackbar
        ) = createRefs()

        // This image is the blur source, and the same blurState is passed to the close button and
        // the title.
        Image(
            painter = painterResource(paywallTheme.backgroundImage()),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .blurSource(blurState)
                .constrainAs(backgroundImage) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            contentScale = ContentScale.FillWidth
        )

        // Spans full width from the title's top to the purchase button's bottom. It is emitted
        // before that content, so it draws underneath it.
        Box(
            modifier = Modifier.constrainAs(gradient) {
                centerHorizontallyTo(parent)
                top.linkTo(title.top)
                bottom.linkTo(purchaseButton.bottom)
                width = Dimension.matchParent
                height = Dimension.fillToConstraints
            }
        ) {
            // With startY at infinity and endY at zero, the gradient runs upward. The first stop
            // sits at the bottom and the last at the top, and colours are clamped outside that
            // range.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFF05070E),
                                Color(0xFF05070E),
                                Color(0x1A05070E)
                            ),
                            startY = Float.POSITIVE_INFINITY,
                            endY = 0f,
                            tileMode = TileMode.Clamp
                        )
                    )
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.weight(1f))
            PaywallCloseButton(stringResource(R.string.paywall_blur_button), blurState, onCloseClick)
        }

        PaywallTitle(
            paywallTheme,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = screenPadding)
                .padding(top = spacingSmall)
                .constrainAs(title) {
                    // A vertical bias of 1 pushes the title down against the prices, so any spare
                    // height between the top bar and the title stays above it.
                    linkTo(
                        start = parent.start,
                        top = topBar.bottom,
                        end = parent.end,
                        bottom = prices.top,
                        topMargin = screenPadding,
                        bottomMargin = if (isTablet) titleBottomMarginTablet else titleBottomMargin,
                        verticalBias = 1f
                    )
                },
            blurState,
            isTablet,
            uiState.startSubscriptionDate
        )

        PriceOptions(
            paywallTheme,
            uiState.selectedProduct,
            onProductPurchase,
            // The centre plate is the first pair, the left one the second.
            uiState.centerPrice,
            uiState.leftPrice,
            uiState.rightPrice,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = screenPadding)
                .constrainAs(prices) {
                    // Only the bottom is linked vertically, so the row's position follows the
                    // height of the features block below it.
                    bottom.linkTo(
                        features.top,
                        if (isTablet) pricesBottomMarginTablet else pricesBottomMargin
                    )
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
        )

        FeatureList(
            paywallTheme,
            Modifier
                .padding(horizontal = screenPadding)
                .constrainAs(features) {
                    bottom.linkTo(purchaseButton.top, if (isTablet) spacingSmall else screenPadding)
                    centerHorizontallyTo(parent)
                }
        )

        PrimaryButton(
            text = stringResource(R.string.paywall_continue),
            theme = paywallTheme,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (isTablet) buttonHeightTablet else buttonHeight)
                .padding(horizontal = screenPadding)
                .constrainAs(purchaseButton) {
                    bottom.linkTo(footer.top, if (isTablet) spacingLarge else screenPadding)
                    centerHorizontallyTo(parent)
                    width = Dimension.fillToConstraints
                },
            shape = PlateShape,
            onClick = onPurchaseClick
        )

        PaywallFooter(
            paywallTheme,
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = screenPadding)
                .constrainAs(footer) {
                    // navigationBarsPadding keeps the footer clear of the system navigation bar,
                    // and the constraint margin adds the extra gap below it.
                    bottom.linkTo(parent.bottom, if (isTablet) screenPadding else spacingLarge)
                    centerHorizontallyTo(parent)
                    width = Dimension.fillToConstraints
                },
            uiState.canRestore,
            onTermsClick,
            onPrivacyClick,
            onRestoreClick
        )

        // Emitted last, so it draws over the features block it overlaps, just above the purchase
        // button.
        AnimatedVisibility(
            visible = uiState.snackbarState.show,
            modifier = Modifier.constrainAs(snackbar) {
                bottom.linkTo(purchaseButton.top, snackbarMargin)
                centerHorizontallyTo(parent)
            }
        ) {
            SnackbarText(
                text = uiState.snackbarState.message,
                color = colorResource(paywallTheme.primaryTextColor()),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(screenPadding)
            )
        }
    }
}
