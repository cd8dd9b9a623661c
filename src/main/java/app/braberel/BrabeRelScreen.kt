/*
 * Shows a full-screen limited-time offer and drives buying or leaving it. BrabeRelScreen collects
 * the view model's flows and passes prices and callbacks to OneTimeOfferVea004, which lays out the
 * offer with the caption and price helpers. A buy tap goes through purchase to
 * viewModel.onBuyClicked. The effect keyed on purchaseState then hides the progress and either
 * shows an error or navigates on. The close icon and Back both open a confirmation dialog through
 * showCloseDialog, and only its negative action leaves the screen. The error UI's "try again" and
 * "contact us" choices are sent back through getEvents and reuse the same purchase and support
 * paths.
 */
package app.braberel

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import android.content.Context
import app.components.GradientButton as PrimaryButton
import com.constant.NavigationType
import app.config.isFlavor
import feature.BottomBarHolderApi
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import locals.LocalAppFontFamily
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import app.analytics.events.PremiumAnalytics
import app.compose.view.PlateShape
import app.network.NetworkUtils as NetworkMonitor
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import paywall.handlePurchaseSuccess
import auth2.RefreshResult
import com.ralvidor.connect.R
import navgraph.FeatureNavGraph
import oz.CancelFlowRouteProvider
import unnamed.SmallText
import unnamed.TitleText
import theme.AppTheme
import themes.LightTheme as AlternateTheme
import themes.DefaultAppTheme as ThemeDefault
import app.theme4.Dimens
import app.theme4.FullScreenLoader as LoadingOverlay
import app.theme4.SnackbarState
import app.settings2.AppFlags
import app.settings2.findActivity
import app.settings2.sendFeedbackEmail as sendSupportEmail
import kotlinx.coroutines.delay

@Composable
fun OneTimeOfferCaptionText(
    prefix: String = "\u0420\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0443\u0439",
    suffix: String = "WEEK",
    theme: AppTheme = ThemeDefault(),
    isPaid: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The font size is picked from isPaid on first composition and kept across recompositions,
    // since remember has no key.
    val tintColor = remember {
        mutableStateOf(if (isPaid) Dimens.captionFontSizeLarge else Dimens.captionFontSizeSmall)
    }
    // Builds two spans joined by a space. They share size, weight and letter spacing, and only the
    // colour differs: the prefix uses primaryTextColor and the suffix uses accentColor.
    val textContent = buildAnnotatedString {
        pushStringAnnotation("prefix", "")
        withStyle(
            SpanStyle(
                color = colorResource(theme.primaryTextColor),
                fontSize = tintColor.value,
                fontWeight = if (isPaid) FontWeight.Bold else FontWeight.Medium,
                fontFamily = LocalAppFontFamily.current,
                letterSpacing = if (isPaid) Dimens.captionLetterSpacingLarge else Dimens.captionLetterSpacingSmall,
                textDecoration = TextDecoration.None
            )
        ) {
            append(prefix)
        }
        // withStyle already closes its own style, so this pop closes the string annotation opened
        // before it; without it the annotation would cover the rest of the text.
        pop()
        append(" ")
        pushStringAnnotation("suffix", "")
        withStyle(
            SpanStyle(
                color = colorResource(theme.accentColor),
                fontSize = tintColor.value,
                fontWeight = if (isPaid) FontWeight.Bold else FontWeight.Medium,
                fontFamily = LocalAppFontFamily.current,
                letterSpacing = if (isPaid) Dimens.captionLetterSpacingLarge else Dimens.captionLetterSpacingSmall,
                textDecoration = TextDecoration.None
            )
        ) {
            append(suffix)
        }
        pop()
    }
    Text(
        text = textContent,
        modifier = modifier,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
fun OneTimeOfferPriceText(
    prefix: String,
    suffix: String,
    theme: AppTheme
) {
    // The prefix and the space get no span, so they take the colour passed to Text below. Only the
    // suffix is drawn semibold in the secondary colour with a line through it.
    val priceLabel = buildAnnotatedString {
        append(prefix)
        append(" ")
        pushStringAnnotation("suffix", "")
        withStyle(
            SpanStyle(
                color = colorResource(theme.secondaryTextColor),
                fontSize = Dimens.priceFontSize,
                fontWeight = FontWeight.SemiBold,
                fontFamily = LocalAppFontFamily.current,
                letterSpacing = Dimens.priceLetterSpacing,
                textDecoration = TextDecoration.LineThrough
            )
        ) {
            append(suffix)
        }
    }
    // This colour applies only to the unstyled prefix and space, because the suffix span sets its
    // own.
    Text(
        text = priceLabel,
        color = colorResource(theme.primaryTextColor),
        textAlign = TextAlign.Center,
        fontFamily = LocalAppFontFamily.current
    )
}

@Composable
fun OneTimeOfferVea004(
    theme: AppTheme = ThemeDefault(),
    isPaid: Boolean = true,
    oldWeekPrice: String = "\$0.49",
    newWeekPrice: String = "\$9.99",
    yearPrice: String = "\$49.99",
    onCloseClick: () -> Unit = {},
    onBuyClick: () -> Unit = {}
) {
    // With indication set to null, the close icon reacts to taps without a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.headerPadding, top = Dimens.headerPadding, end = Dimens.headerPadding)
        ) {
            Image(
                painter = painterResource(theme.closeIcon),
                contentDescription = "",
                modifier = Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onCloseClick
                )
            )
        }
        Spacer(modifier = Modifier.height(if (isPaid) Dimens.spaceAfterHeaderLarge else Dimens.spaceAfterHeaderSmall))
        // The title image always has a fixed 60 by 370 dp size, whatever the screen type.
        Image(
            painter = painterResource(R.drawable.lto_title),
            contentDescription = "",
            modifier = Modifier.height(60.dp).width(370.dp)
        )
        Spacer(modifier = Modifier.height(if (isPaid) Dimens.spacingExtraLarge else Dimens.spacingMedium))
        // The header art and the spacings around it switch between large and small variants on the
        // same isPaid flag.
        Image(
            painter = painterResource(if (isPaid) theme.headerImageLarge else theme.headerImageSmall),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.height(if (isPaid) Dimens.spacingMedium else Dimens.spacingSmall))
        val titleText = stringResource(R.string.lto_caption_prefix)
        val subtitleText = stringResource(R.string.lto_caption_suffix)
        OneTimeOfferCaptionText(
            prefix = titleText,
            suffix = subtitleText,
            theme = theme,
            isPaid = isPaid,
            modifier = Modifier.padding(horizontal = Dimens.spacingMedium)
        )
        Spacer(modifier = Modifier.height(if (isPaid) Dimens.spacingMedium else Dimens.spacingSmall))
        // The prefix is a formatted string holding oldWeekPrice. newWeekPrice becomes the
        // struck-through suffix.
        OneTimeOfferPriceText(
            prefix = stringResource(R.string.lto_week_price, oldWeekPrice),
            suffix = newWeekPrice,
            theme = theme
        )
        // This weighted spacer takes up all leftover height, which pins the terms and the button
        // to the bottom of the column.
        Spacer(modifier = Modifier.weight(1f))
        // The terms string is formatted with two arguments, in order: the old weekly price and the
        // yearly price.
        SmallText(
            text = stringResource(R.string.lto_price_terms, oldWeekPrice, yearPrice),
            color = colorResource(theme.secondaryTextColor)
        )
        Spacer(modifier = Modifier.height(Dimens.spacingSmall))
        PrimaryButton(
            text = stringResource(R.string.lto_continue),
            theme = theme,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spacingMedium),
            shape = PlateShape,
            onClick = onBuyClick
        )
        Spacer(modifier = Modifier.height(if (isPaid) Dimens.spacingExtraLarge else Dimens.spacingLarge))
    }
}

@Composable
fun BrabeRelScreen(
    deviceUtils: DeviceUtils = koinInject(),
    routeProvider: CancelFlowRouteProvider = koinInject(),
    destinations: BottomBarHolderApi = koinInject(),
    startGraph: FeatureNavGraph = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    networkMonitor: NetworkMonitor = koinInject(),
    viewModel: BrabeRelViewModel = koinViewModel(),
    theme: AppTheme = LocalAppTheme.current
) {
    val ctx = LocalContext.current
    val activity = LocalActivity.current
    // getPaymentState is read through a delegate, so each new payment result recomposes and
    // restarts the effect keyed on it.
    val purchaseState by viewModel.getPaymentState()
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val offer by viewModel.limitedOffer.collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()
    // A paying user closes to the main screen, anyone else to the app's start.
    val closeToStartDestination by viewModel.isPaid.collectAsStateWithLifecycle()
    // getScreenType is called once on first composition; later recompositions keep that first
    // value.
    val screenType by remember { mutableStateOf(deviceUtils.getScreenType()) }
    // An AlternateTheme is replaced by a default theme for this screen, and any other theme passes
    // through unchanged.
    val screenTheme by remember {
        derivedStateOf { if (theme is AlternateTheme) ThemeDefault() else theme }
    }
    val snackbar by viewModel.snackbarState.collectAsStateWithLifecycle()
    val errorAction by viewModel.getEvents().collectAsStateWithLifecycle(initialValue = null)
    val user by viewModel.userState.collectAsStateWithLifecycle()

    // user is a delegated state, so this remembered lambda reads the current user when it runs.
    // With no user it sends -1 as the id.
    val onContactUs: () -> Unit = remember {
        {
            if (!networkMonitor.isNetworkAvailable()) {
                viewModel.showSnackbar(SnackbarState(true, ctx.getString(R.string.no_internet_connection)))
            } else {
                val foundActivity = ctx.findActivity()
                if (foundActivity != null) {
                    viewModel.contactSupport(foundActivity)
                } else {
                    sendSupportEmail(ctx, Build.MODEL, user?.id ?: -1L, R.string.contact_support)
                }
            }
        }
    }

    // Hides the snackbar shortly after it is shown.
    LaunchedEffect(snackbar.show) {
        if (snackbar.show) {
            // If show turns false before the 2000 ms delay ends, the key change cancels this
            // coroutine and clearSnackbar is not called.
            delay(2000L)
            viewModel.clearSnackbar()
        }
    }

    // Loading leaves everything as it is. Failure also hides any open dialog before showing the
    // generic error. Success hides the progress and hands navigation to handlePurchaseSuccess with
    // the SPLASH type.
    LaunchedEffect(purchaseState) {
        when (purchaseState) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Failure -> {
                viewModel.hideDialog()
                viewModel.hideProgress()
                viewModel.showGenericError(ctx)
            }
            is RefreshResult.Success -> {
                viewModel.hideProgress()
                handlePurchaseSuccess(navigator, routeProvider, NavigationType.SPLASH)
            }
        }
    }

    // closeToStartDestination is read through its delegate when the lambda runs, so the remembered
    // callback still uses the current paid state.
    val onCloseClick: () -> Unit = remember {
        { showCloseDialog(viewModel, navigator, destinations, startGraph, closeToStartDestination) }
    }

    AppDialog(dialogState)

    // The effect reruns on every offer change and every lifecycle state change. While an offer is
    // present, trackScreenShown is sent on each such run.
    LaunchedEffect(offer, lifecycleState) {
        if (offer == null) {
            return@LaunchedEffect
        }
        // When the offer is known it is tracked with one product id, or an empty id if productId
        // is null.
        viewModel.trackScreenShown(NavigationType.SPLASH, arrayOf(offer?.productId ?: ""))
        if (lifecycleState == Lifecycle.State.RESUMED) {
            // Each flag is set only on its false-to-true switch, so its timestamp records the
            // first resumed showing and is not moved on later resumes.
            if (!AppFlags.getTrialActive()) {
                AppFlags.setTrialActive(true)
                AppFlags.setLastSyncMillis(System.currentTimeMillis())
            }
            if (!AppFlags.getPremiumActive()) {
                AppFlags.setPremiumActive(true)
                AppFlags.setSessionStartMillis(System.currentTimeMillis())
            }
        }
        // Fully-drawn reporting happens only in this flavor, and at most once while
        // AppFlags' adsHidden stays true.
        if (!isFlavor("productionWithDebugPanel")) {
            return@LaunchedEffect
        }
        if (AppFlags.getAdsHidden()) {
            return@LaunchedEffect
        }
        // If no activity is available, reportFullyDrawn is skipped, but adsHidden is still set to
        // true.
        activity?.reportFullyDrawn()
        AppFlags.setAdsHidden(true)
    }

    // Error actions chosen by the user in the error UI
    LaunchedEffect(errorAction, ctx) {
        // getEvents starts at null, so nothing is handled until the error UI sends an action.
        if (errorAction == null) {
            return@LaunchedEffect
        }
        // A retry needs the context to resolve to an activity; purchase resolves it again before
        // calling onBuyClicked.
        if (errorAction == "try again" && ctx.findActivity() != null) {
            purchase(networkMonitor, viewModel, ctx)
        }
        if (errorAction == "contact us") {
            onContactUs()
        }
        // trySendEvent runs for every non-null action, including ones that match neither branch.
        viewModel.trySendEvent()
    }

    // Back is handled like the close icon, so it opens the confirmation dialog instead of leaving
    // at once.
    BackHandler(onBack = onCloseClick)

    // Keyed on ctx, so the callback is rebuilt when the context changes and purchase always gets
    // the current one.
    val onBuyClick: () -> Unit = remember(ctx) {
        { purchase(networkMonitor, viewModel, ctx) }
    }

    // isPaid is true for every screen type but COMPACT. When there is no offer yet, the fixed
    // fallback price strings are shown.
    OneTimeOfferVea004(
        theme = screenTheme,
        isPaid = screenType != ScreenType.COMPACT,
        oldWeekPrice = offer?.oldWeekPrice ?: "\$0.49",
        newWeekPrice = offer?.newWeekPrice ?: "\$9.99",
        yearPrice = offer?.yearPrice ?: "\$49.99",
        onCloseClick = onCloseClick,
        onBuyClick = onBuyClick
    )
    // The overlay is drawn after the offer content, so it sits on top of it while loading.
    if (isLoading) {
        LoadingOverlay()
    }
}

/**
 * Only builds and shows the dialog state; it navigates only when the user picks the negative
 * action.
 */
private fun showCloseDialog(
    viewModel: BrabeRelViewModel,
    navigator: FeatureNavigatorViewModel,
    destinations: BottomBarHolderApi,
    startGraph: FeatureNavGraph,
    closeToStartDestination: Boolean
) {
    // Dismiss and "Upgrade to premium" (the dialog's positive action) only hide the dialog.
    // "Another time" (its negative action) hides it, reports the close, then navigates.
    val hide = { viewModel.hideDialog() }
    viewModel.showDialog(
        DialogState(
            show = true,
            dialogType = DialogType.CLOSE_LTO,
            onDismissAction = hide,
            onPositiveAction = hide,
            onNegativeAction = {
                viewModel.hideDialog()
                PremiumAnalytics.trackSkippedPremium()
                if (closeToStartDestination) {
                    // A paying user goes to the bottom-bar route, anyone else to the start graph's
                    // entry route.
                    navigator.navigate(destinations.createBottomBar().route()) {
                        // popUpTo(0) with inclusive pops the whole back stack, so the target
                        // becomes its only entry and Back cannot return to the offer.
                        popUpTo(0) { inclusive = true }
                    }
                } else {
                    navigator.navigate(startGraph.navGraphEntry.route()) {
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        )
    )
}

/**
 * This is the single entry for buying, used both by the buy button and by the "try again" error
 * action.
 */
private fun purchase(
    networkMonitor: NetworkMonitor,
    viewModel: BrabeRelViewModel,
    context: Context
) {
    // Without a network the user gets the no-connection snackbar and no purchase is started.
    if (!networkMonitor.isNetworkAvailable()) {
        viewModel.showSnackbar(SnackbarState(true, context.getString(R.string.no_internet_connection)))
        return
    }
    val activity = context.findActivity()
    // If the context has no activity behind it, nothing happens and no message is shown.
    if (activity != null) {
        viewModel.onBuyClicked(activity)
    }
}
