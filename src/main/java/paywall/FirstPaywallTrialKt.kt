package paywall

import accounts.AccountSource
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.events.PremiumAnalytics
import app.nav.bottombar.BottomBarHolder
import theme.AppTheme
import app.network.NetworkUtils
import app.support.SupportDialogArgs
import blur.BlurState
import blur.blurSource
import cancellation.CancelFlowNavigator
import cancellation.navigateTo
import com.constant.NavigationType
import com.jaldatra.api.model.PurchaseState
import config.AppConfig
import helpers.openSupportEmail
import helpers.runWhenOnline
import kotlinx.coroutines.flow.firstOrNull
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import paywall.FirstPaywallViewModel.PaywallEvent
import paywall.FirstPaywallViewModel.UiState
import paywall.components.FeatureList
import paywall.components.PaywallCloseButton
import paywall.components.PaywallTitle
import paywall.components.PriceOptions
import purchase.handlePurchaseSuccess
import com.ralvidor.connect.R
import systembars.rememberSystemBarsController
import themes.PaywallTheme
import ui.buttons.primaryButtonStyle
import ui.common.LoadingOverlay
import ui.common.SnackbarEffect
import ui.common.SnackbarMessage
import ui.common.buttonHeight
import ui.common.buttonHeightTablet
import ui.common.pricesBottomMargin
import ui.common.pricesBottomMarginTablet
import ui.common.screenPadding
import ui.common.snackbarMargin
import ui.common.spacingLarge
import ui.common.spacingSmall
import ui.common.titleBottomMargin
import ui.common.titleBottomMarginTablet
import ui.components.PaywallFooter
import ui.components.PrimaryButton
import ui.components.SnackbarText
import locals.LocalAppTheme
import ui.locals.LocalIsTablet
import ui.toast.ToastHost

@Composable
fun FirstPaywallTrialMode(
    launchType: NavigationType,
    cancelFlowNavigator: CancelFlowNavigator = koinViewModel(qualifier = named("root")),
    viewModel: FirstPaywallViewModel = koinViewModel(),
    accountSource: AccountSource = koinInject(),
    bottomBarHolder: BottomBarHolder = koinInject(),
    supportArgs: SupportDialogArgs = koinInject(),
    networkUtils: NetworkUtils = koinInject(),
    appConfig: AppConfig = koinInject()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    // -1 before the first emission means no step is pending.
    val paywallStep by viewModel.paywallStep.collectAsStateWithLifecycle(-1)
    val purchaseState by viewModel.purchaseState
    // Null until the first emission, which the effect below treats as "nothing to do".
    val errorAction by viewModel.errorAction.collectAsStateWithLifecycle(null)
    val toastState by viewModel.toastState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val activity = LocalActivity.current

    // Remembered without a key, so the lambda stays the same instance across recompositions and
    // keeps the first viewModel it saw.
    val onEvent: (PaywallEvent) -> Unit = remember {
        { event -> viewModel.handleEvent(event) }
    }

    // Keyed on Unit, so the open event is tracked once each time this enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        PremiumAnalytics.trackPaywallOpened(launchType.name)
    }

    // -1 means no pending step
    LaunchedEffect(paywallStep) {
        if (paywallStep == -1) return@LaunchedEffect
        // The step is acknowledged before the online check, so it is consumed even when
        // runWhenOnline does not run its block.
        viewModel.onStepHandled()
        when (paywallStep) {
            1 -> runWhenOnline(networkUtils.isOnline(), viewModel, context) {
                val title = context.getString(R.string.paywall_step_one_title)
                val content = context.getString(R.string.paywall_step_one_content)
                cancelFlowNavigator.navigateTo(supportArgs.createScreen(title, content).route())
            }
            2 -> runWhenOnline(networkUtils.isOnline(), viewModel, context) {
                val title = context.getString(R.string.paywall_step_two_title)
                val content = context.getString(R.string.paywall_step_two_content)
                cancelFlowNavigator.navigateTo(supportArgs.createScreen(title, content).route())
            }
            3 -> runWhenOnline(networkUtils.isOnline(), viewModel, context) {
                cancelFlowNavigator.navigate(bottomBarHolder.startScreen().route()) {
                    // Popping up to 0 inclusively clears the whole back stack, so back from the
                    // start screen cannot return to this paywall.
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }

    LaunchedEffect(purchaseState) {
        when (purchaseState) {
            is PurchaseState.Idle -> Unit
            is PurchaseState.Error -> {
                // The state is reset before it is acted on, so a later result equal to this one
                // can still change the key and restart this effect.
                viewModel.clearPurchaseState()
                viewModel.showPurchaseError(context)
            }
            is PurchaseState.Success -> {
                // Reset first for the same reason as the error branch, before navigation can leave
                // this screen.
                viewModel.clearPurchaseState()
                handlePurchaseSuccess(
                    cancelFlowNavigator,
                    accountSource,
                    bottomBarHolder,
                    launchType,
                    (purchaseState as PurchaseState.Success).details
                )
            }
        }
    }

    LaunchedEffect(errorAction) {
        if (errorAction == null) return@LaunchedEffect
        if (errorAction == "try again") {
            // With no activity, the retry is skipped, but the action is still cleared below.
            activity?.let { onEvent(PaywallEvent.Purchase(it, true, false)) }
        }
        if (errorAction == "contact us") {
            if (!networkUtils.isOnline()) {
                viewModel.showSnackbar(
                    SnackbarMessage(true, context.getString(R.string.no_internet_connection))
                )
                // This returns before clearErrorAction, so "contact us" stays pending while
                // offline and the effect reruns only when errorAction changes.
                return@LaunchedEffect
            }
            if (activity != null) {
                viewModel.contactSupport(activity)
            } else {
                val user = viewModel.userRepository.user.firstOrNull()
                openSupportEmail(
                    context,
                    appConfig.supportEmail(),
                    user?.id ?: -1L,
                    R.string.support_email_subject
                )
            }
        }
        // Clearing after handling lets the same action fire again later. Any value other than the
        // two literals is only cleared.
        viewModel.clearErrorAction()
    }

    SnackbarEffect(uiState.snackbarState, viewModel)
    ToastHost(toastState)

    FirstPaywallTrialModeInternal(
        uiState = uiState,
        onEvent = onEvent
    )

    // Drawn after the content, so the overlay covers the whole paywall while loading.
    if (isLoading) {
        LoadingOverlay()
    }
}

@Composable
fun FirstPaywallTrialModeInternal(
    theme: AppTheme = LocalAppTheme.current,
    uiState: UiState = UiState.initial(),
    isTablet: Boolean = LocalIsTablet.current,
    onEvent: (PaywallEvent) -> Unit = {}
) {
    val blurState = remember { BlurState() }
    val paywallTheme = remember { PaywallTheme() }
    val activity = LocalActivity.current
    val systemBarsController = rememberSystemBarsController()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current

    // Paywall system bar colors while resumed, the app theme's colors once disposed
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                systemBarsController.setStatusBarColor(Color.Transparent, false)
                // Same color as the screen background, so the navigation bar blends into it.
                systemBarsController.setNavigationBarColor(Color(0xFF05070E), false)
            }
        }
        // If the lifecycle is already resumed, the observer still receives ON_RESUME when it is
        // added, so the colors apply on first show.
        lifecycle.addObserver(observer)
        onDispose {
            systemBarsController.setStatusBarColor(Color.Transparent, theme !is PaywallTheme)
            systemBarsController.navigationBarDarkContentEnabled = theme !is PaywallTheme
            systemBarsController.setNavigationBarColor(Color(context.getColor(theme.navigationBarColor)))
            lifecycle.removeObserver(observer)
        }
    }

    val onTermsClick = remember { { onEvent(PaywallEvent.Terms) } }
    val onPrivacyClick = remember { { onEvent(PaywallEvent.Privacy) } }
    val onRestoreClick = remember { { onEvent(PaywallEvent.Restore) } }
    // Keyed on activity, so the lambda is rebuilt when the activity changes. A tap while activity
    // is null does nothing.
    val onProductPurchase: (String) -> Unit = remember(activity) {
        { productId: String ->
            if (activity != null) {
                onEvent(PaywallEvent.Purchase(activity, false, true, productId))
            }
        }
    }
    val onPurchaseClick = remember(activity) {
        {
            if (activity != null) {
                // Only tracked when a purchase can actually start, that is, when activity is
                // non-null.
                PremiumAnalytics.trackPurchaseClick()
                onEvent(PaywallEvent.Purchase(activity, false, true))
            }
        }
    }
    val onCloseClick = remember { { onEvent(PaywallEvent.Close) } }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070E))
    ) {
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

        Image(
            painter = painterResource(paywallTheme.backgroundImage),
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

        Box(
            modifier = Modifier.constrainAs(gradient) {
                centerHorizontallyTo(parent)
                top.linkTo(title.top)
                bottom.linkTo(purchaseButton.bottom)
                width = Dimension.matchParent
                height = Dimension.fillToConstraints
            }
        ) {
            // startY is +infinity and endY is 0, so the gradient runs upward: opaque at the
            // bottom, and about 10% alpha (0x1A is 26 of 255) at the title's top edge.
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
            // The weighted spacer pushes the close button to the end of the row.
            Spacer(Modifier.weight(1f))
            if (uiState.showCloseButton) {
                PaywallCloseButton(stringResource(R.string.paywall_close), blurState, onCloseClick)
            }
        }

        PaywallTitle(
            paywallTheme,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = screenPadding)
                .padding(top = spacingSmall)
                .constrainAs(title) {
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
            uiState.title
        )

        PriceOptions(
            paywallTheme,
            uiState.selectedProduct,
            onProductPurchase,
            uiState.leftPrice,
            uiState.centerPrice,
            uiState.rightPrice,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = screenPadding)
                .constrainAs(prices) {
                    // The layout is chained bottom-up: footer to parent bottom, button above
                    // footer, features above button, prices above features.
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
            style = primaryButtonStyle(),
            onClick = onPurchaseClick
        )

        PaywallFooter(
            paywallTheme,
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = screenPadding)
                .constrainAs(footer) {
                    bottom.linkTo(parent.bottom, if (isTablet) screenPadding else spacingLarge)
                    centerHorizontallyTo(parent)
                    width = Dimension.fillToConstraints
                },
            uiState.footerState,
            onTermsClick,
            onPrivacyClick,
            onRestoreClick
        )

        AnimatedVisibility(
            visible = uiState.snackbarState.isVisible,
            modifier = Modifier.constrainAs(snackbar) {
                // Placed snackbarMargin above the button, so it overlaps the feature list rather
                // than moving it.
                bottom.linkTo(purchaseButton.top, snackbarMargin)
                centerHorizontallyTo(parent)
            }
        ) {
            SnackbarText(
                text = uiState.snackbarState.message,
                theme = paywallTheme,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(screenPadding)
            )
        }
    }
}
