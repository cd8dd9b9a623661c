/*
 * Builds the antivirus subscription screen in Compose. subscriptionScreen gathers state from the
 * view model and Koin-injected helpers, reacts to it in several LaunchedEffect blocks, then draws
 * one of two layouts. When isInAppBillingEnabled() is true it shows subscriptionScreenNew with a
 * store price; otherwise it shows subscriptionWebScreen, which draws its own snackbar and loader.
 * Both layouts call the same onPurchaseClick handler, which starts a purchase, opens a support
 * form or shows a create-account dialog. Purchase, refresh and slot results then move navigation
 * to the first-scan or acquire-slot route, or raise an out-of-slots dialog.
 */
package app.antivirus

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.ShowSnackbar as SnackbarMessage
import app.dialog.AppDialog as showDialog
import app.network.NetworkUtils
import locals.LocalAppTheme
import app.locale.LocaleUtils.isSupported as isInAppBillingEnabled
import app.settings2.reportScreenLoadTime
import app.settings2.screenOpenTimestamp
import app.settings2.findActivity
import auth2.RefreshResult
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import app.navigation2.FeatureNavigatorViewModel
import themes.DefaultAppTheme as DefaultSupportDialog
import billing.PriceProductsData
import com.ralvidor.connect.R
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.HeadlineText
import unnamed.LargeTitleText
import unnamed.SubtitleText
import unnamed.TitleText
import app.task.LocalAccountSource
import app.theme4.Dimens
import app.theme4.FullScreenLoader as LoadingScreen
import app.theme4.SnackbarState
import app.theme4.UpdateSnackbar
import app.ui.interactive.NotificationSnackbar
import app.ui.interactive.PremiumCardFeatureItem
import app.ui.interactive.RectangularButton
import webview.api.SupportDialogArgs
import app.config.isFlavor
import app.res.ResourceIds

/**
 * Screen entry point. Every dependency has a Koin default, so callers normally pass nothing. The
 * two navigator view models are kept apart by qualifier and key: navigator moves within the
 * antivirus flow, and authNavigator reaches the account and support destinations.
 */
@Composable
fun subscriptionScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("antivirus"), key = "antivirus"),
    supportArgs: SupportDialogArgs = koinInject(),
    authNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    viewModel: AntivirusBundleViewModel = koinViewModel(),
    localAccount: LocalAccountSource = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    networkUtils: NetworkUtils = koinInject(),
) {
    // Slot counts drive the navigation effect below, and no route is chosen while this is null.
    val slot by viewModel.getSubscriptionsFlow().collectAsStateWithLifecycle()
    // True while the loader should cover the screen; it changes through showProgress and
    // hideProgress.
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    // getUserFlow makes a new flow at each call, so the screen keeps the first.
    val user by remember { viewModel.getUserFlow() }.collectAsStateWithLifecycle()
    // Rendered by showDialog further down on every composition.
    val dialog by viewModel.dialogState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Read directly from State rather than from a flow. Its value only feeds the price text, and
    // only when it is PriceProductsData.
    val priceProduct by viewModel.getPendingTariff()
    val purchaseStep by viewModel.purchaseStep.collectAsStateWithLifecycle()
    // Each change of this result re-runs the refresh effect further down.
    val refreshResult by viewModel.getPaymentState()
    val purchaseState by viewModel.getStateFlow().collectAsStateWithLifecycle()
    // Exposes the lifecycle state as Compose state, so the timing effect below re-runs on each
    // change, such as STARTED to RESUMED.
    val currentState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()

    // Remembered without keys, so one lambda object lives for the whole composition. Because user
    // is a delegated state, each click still reads its current value.
    val onPurchaseClick: () -> Unit = remember {
        {
            // Tracked on every click, before any branch is chosen.
            viewModel.trackLearnMoreClicked("main")
            // There are three outcomes. With in-app billing on, the store purchase starts. With it
            // off, a signed-in user goes to the support form. Anyone else, including a null user
            // or one whose email is "guest", gets the create-account dialog.
            if (isInAppBillingEnabled()) {
                if (networkUtils.isNetworkAvailable()) {
                    // openPurchase needs an Activity. If findActivity returns null, the click does
                    // nothing further and shows no message.
                    val activity = context.findActivity()
                    if (activity != null) {
                        viewModel.openPurchase(activity)
                    }
                } else {
                    // When offline, the purchase is not attempted and a no-internet snackbar is
                    // shown instead.
                    viewModel.showSnackbar(
                        SnackbarState(
                            show = true,
                            message = context.getString(R.string.no_internet_connection)
                        )
                    )
                }
            } else if (user != null && user?.email != "guest") {
                // Signed-in users are sent to the support form instead of the create-account dialog.
                if (networkUtils.isNetworkAvailable()) {
                    // Opens the support destination through the root navigator, filled with the
                    // account support texts and marked as logged in.
                    authNavigator.navigate(
                        value = supportArgs.destination(
                            title = context.getString(R.string.account_support_title),
                            message = context.getString(R.string.account_support_description),
                            isLoggedIn = true,
                            showBackButton = true,
                        ).route()
                    )
                } else {
                    viewModel.showSnackbar(
                        SnackbarState(
                            show = true,
                            message = context.getString(R.string.no_internet_connection)
                        )
                    )
                }
            } else {
                // Both dialog callbacks dismiss the dialog themselves. The positive one also
                // tracks the click and opens the create-account destination, tagged with the
                // dialog as its source.
                viewModel.trackCreateAccountPopupShown()
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.CREATE_ACCOUNT,
                        onPositiveAction = {
                            viewModel.trackCreateAccountClicked()
                            viewModel.dismissDialog()
                            authNavigator.navigate(
                                localAccount.createAccountDestination("CREATE_ACCOUNT_DIALOG").route()
                            )
                        },
                        onDismissAction = {
                            viewModel.trackCreateAccountPopupClosed()
                            viewModel.dismissDialog()
                        }
                    )
                )
            }
        }
    }

    // Maps the purchase step to the loader: step 1 shows it, steps 2 and 3 hide it, and any other
    // value leaves it unchanged.
    LaunchedEffect(purchaseStep) {
        when (purchaseStep) {
            1 -> viewModel.showProgress()
            2, 3 -> viewModel.hideProgress()
        }
    }

    // Runs on every lifecycle change but only acts once the screen is at least RESUMED.
    LaunchedEffect(currentState) {
        if (!currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return@LaunchedEffect
        }
        // Records how long the screen took to appear on debug-panel builds.
        if (isFlavor("productionWithDebugPanel") && screenOpenTimestamp != 0L) {
            // Converts elapsed milliseconds to seconds; for example, 2500 ms gives 2.5. The
            // timestamp is then zeroed, so the time is reported once rather than on every later
            // resume.
            reportScreenLoadTime((System.currentTimeMillis() - screenOpenTimestamp) / 1000f)
            screenOpenTimestamp = 0L
        }
    }

    // Re-runs whenever slot data or purchase state changes. It acts only when purchaseState is
    // non-null and not false, and slot data has arrived.
    LaunchedEffect(slot, purchaseState) {
        if (purchaseState != null && purchaseState != false) {
            val slotSuccess = slot
            if (slotSuccess != null) {
                // The loader is hidden as soon as slot data is present, whichever branch follows.
                viewModel.hideProgress()

                // Branches are checked in order. For example, with isAvailable false, used 2 and
                // total 3 opens acquire-slot. Used 3 and total 3 shows the out-of-slots dialog.
                // Total 0 matches no branch, so only the loader is hidden.
                when {
                    slotSuccess.isAvailable -> {
                        viewModel.refreshDevices()
                        // popUpTo(0) with inclusive = true pops the whole back stack, so the back
                        // button does not return to this screen.
                        navigator.navigate(InternalAntivirusNavigationApiImpl.firstScanRoute().route()) {
                            popUpTo(0) { inclusive = true }
                        }
                    }

                    slotSuccess.used < slotSuccess.total -> {
                        viewModel.refreshDevices()
                        navigator.navigate(InternalAntivirusNavigationApiImpl.acquireSlotRoute().route()) {
                            popUpTo(0) { inclusive = true }
                        }
                    }

                    slotSuccess.total != 0 -> {
                        // The positive and dismiss actions only close the dialog. The negative
                        // action tracks the click and opens the support form with the out-of-slots
                        // texts, marked logged in exactly when user is non-null.
                        viewModel.trackOutOfSlotsPopupShown()
                        viewModel.refreshDevices()
                        viewModel.showDialog(
                            DialogState(
                                show = true,
                                dialogType = DialogType.SHIELD_OUT_OF_SLOTS,
                                onPositiveAction = {
                                    viewModel.dismissDialog()
                                },
                                onNegativeAction = {
                                    viewModel.trackManageDevicesClicked()
                                    viewModel.dismissDialog()
                                    authNavigator.navigate(
                                        supportArgs.destination(
                                            title = context.getString(R.string.out_of_slots_support_title),
                                            message = context.getString(R.string.out_of_slots_support_subtitle),
                                            isLoggedIn = user != null,
                                            showBackButton = true,
                                        ).route()
                                    )
                                },
                                onDismissAction = {
                                    viewModel.dismissDialog()
                                }
                            )
                        )
                    }
                }
            }
        }
    }

    // Draws whatever dialog state the view model holds, so showDialog and dismissDialog calls take
    // effect here.
    showDialog(dialog)

    UpdateSnackbar(snackbarState, viewModel)

    // Loading changes nothing. Failure hides the loader and shows a generic error. Success hides
    // the loader and moves to acquire-slot with the back stack cleared.
    LaunchedEffect(refreshResult) {
        when (refreshResult) {
            is RefreshResult.Loading -> Unit

            is RefreshResult.Failure -> {
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }

            is RefreshResult.Success -> {
                viewModel.hideProgress()
                navigator.navigate(InternalAntivirusNavigationApiImpl.acquireSlotRoute().route()) {
                    // launchSingleTop avoids a second copy of acquire-slot when it is already on
                    // top of the stack.
                    launchSingleTop = true
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            }
        }
    }

    // Chooses the layout. The same check picks the branch inside onPurchaseClick, so the button
    // shown and the action taken stay in step.
    if (isInAppBillingEnabled()) {
        if (isLoading) {
            LoadingScreen()
        }

        // Falls back to the fixed "$49.99" text while the pending tariff is absent or of another
        // type.
        val price = (priceProduct as? PriceProductsData)?.formattedPrice ?: "$49.99"

        subscriptionScreenNew(
            theme = theme,
            price = price,
            onClick = onPurchaseClick
        )

        // This layout has no snackbar of its own, so SnackbarMessage shows the view model's
        // snackbar here. The web layout draws its own.
        SnackbarMessage(snackbarState, theme)
    } else {
        // onClose receives the purchase handler, so this button follows the non-billing branches
        // of onPurchaseClick.
        subscriptionWebScreen(
            theme = theme,
            isLoading = isLoading,
            snackbarState = snackbarState,
            onClose = onPurchaseClick,
        )
    }
}


/**
 * Billing layout: a title, a subtitle and a plan card with three feature rows, then the price and
 * subscribe button pinned to the bottom. It holds no state, and all behaviour comes from onClick.
 */
@Composable
fun subscriptionScreenNew(
    theme: AppTheme = DefaultSupportDialog(),
    price: String = "$49.99",
    onClick: () -> Unit = {},
) {
    // The background is applied before systemBarsPadding, so the color also fills the area behind
    // the system bars while the content stays inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(
                start = 16.dp,
                top = Dimens.screenTopPadding,
                end = 16.dp,
                bottom = 20.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HeadlineText(
            text = stringResource(ResourceIds.subscriptionTitle),
            color = colorResource(theme.primaryTextColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.spacingMedium))
        BodyText(
            text = stringResource(ResourceIds.subscriptionSubtitle),
            color = colorResource(theme.primaryTextColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.spacingLarge))

        Column(
            modifier = Modifier
                .background(colorResource(theme.cardColor), RoundedCornerShape(Dimens.cornerRadius))
                .padding(
                    start = Dimens.cardPadding,
                    top = Dimens.spacingXLarge,
                    end = Dimens.cardPadding,
                    bottom = Dimens.cardPadding
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.planIcon),
                    contentDescription = "",
                    modifier = Modifier.padding(top = Dimens.iconTopPadding),
                    tint = colorResource(theme.planIconTint)
                )
                Spacer(Modifier.width(Dimens.spacingMedium))
                Column(
                    horizontalAlignment = Alignment.Start
                ) {
                    TitleText(
                        text = stringResource(ResourceIds.planTitle),
                        color = colorResource(theme.primaryTextColor),
                    )
                    Spacer(Modifier.height(Dimens.spacingSmall))
                    BodyText(
                        text = stringResource(ResourceIds.planDescription),
                        color = colorResource(theme.primaryTextColor),
                    )
                }
            }
            Spacer(Modifier.height(Dimens.spacingXLarge))
            // Three fixed feature rows; only the last hides its divider, so no line trails at the
            // bottom of the card.
            PremiumCardFeatureItem(
                title = ResourceIds.planFeature1,
                icon = theme.checkedIcon(),
                iconTint = theme.planIconTint,
                textColor = theme.featureTextColor,
                showDivider = true,
            )
            PremiumCardFeatureItem(
                title = ResourceIds.planFeature2,
                icon = theme.checkedIcon(),
                iconTint = theme.planIconTint,
                textColor = theme.featureTextColor,
                showDivider = true,
            )
            PremiumCardFeatureItem(
                title = ResourceIds.planFeature3,
                icon = theme.checkedIcon(),
                iconTint = theme.planIconTint,
                textColor = theme.featureTextColor,
                showDivider = false,
            )
        }
        // Takes all leftover height, which pushes the price caption and the button to the bottom
        // of the column.
        Spacer(Modifier.weight(1f))
        // The price string is passed to the priceFormat resource as its format argument.
        CaptionText(
            text = stringResource(ResourceIds.priceFormat, price),
            color = colorResource(theme.secondaryTextColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.spacingMedium))
        RectangularButton(
            text = stringResource(ResourceIds.subscribeButton),
            theme = theme,
            clickAction = onClick
        )
    }
}

/**
 * Non-billing layout: a logo header, a feature list taken from SubscriptionFeature, a snackbar
 * slot and one button. When isLoading is true it draws its own loader on top.
 */
@Composable
fun subscriptionWebScreen(
    theme: AppTheme = DefaultSupportDialog(),
    isLoading: Boolean = false,
    snackbarState: SnackbarState = SnackbarState(show = false),
    onClose: () -> Unit = {},
) {
    // The Box lets the loader at the end overlay the whole column.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Here the fixed padding comes before systemBarsPadding, so the system-bar insets are
        // added on top of the 56 dp top and 24 dp bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor))
                .padding(start = 16.dp, top = 56.dp, end = 16.dp, bottom = 24.dp)
                .systemBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row {
                Logo(theme)
                LargeTitleText(
                    text = stringResource(ResourceIds.webHeaderTitle),
                    color = colorResource(theme.headerTextColor),
                    modifier = Modifier.padding(start = 6.dp),
                )
                LargeTitleText(
                    text = stringResource(ResourceIds.webHeaderBadge),
                    color = colorResource(theme.accentTextColor),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 6.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            SubtitleText(
                text = stringResource(ResourceIds.webTitle),
                color = colorResource(theme.headerTextColor),
            )
            Spacer(Modifier.height(38.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(theme.cardColor), RoundedCornerShape(Dimens.cornerRadius))
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            ) {
                // One row per SubscriptionFeature entry, in declaration order, so adding an entry
                // adds a row without any change here.
                for (feature in SubscriptionFeature.entries) {
                    Row(
                        modifier = Modifier.padding(bottom = 16.dp)
                    ) {
                        // Color.Unspecified keeps the vector's own colors instead of tinting it.
                        Icon(
                            imageVector = ImageVector.vectorResource(theme.checkedIcon()),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                        CaptionText(
                            text = stringResource(feature.text),
                            color = colorResource(theme.secondaryTextColor),
                            modifier = Modifier.padding(start = 10.dp),
                        )
                    }
                }
            }
            // Pushes the snackbar and the button to the bottom of the screen.
            Spacer(Modifier.weight(1f))

            // Animates the snackbar in and out above the button as snackbarState.show flips.
            AnimatedVisibility(visible = snackbarState.show) {
                NotificationSnackbar(
                    text = snackbarState.message,
                    theme = theme,
                    modifier = Modifier.padding(bottom = Dimens.spacingMedium)
                )
            }
            RectangularButton(
                text = stringResource(ResourceIds.webButton),
                theme = theme,
                backgroundColor = colorResource(theme.buttonContainerColor),
                textColor = colorResource(theme.buttonContentColor),
                clickAction = onClose
            )
        }

        // Drawn last in the Box, so it sits above the column and blocks its button while shown.
        if (isLoading) {
            LoadingScreen()
        }
    }
}

/**
 * Draws theme.logo; the null contentDescription marks it as decorative for accessibility services.
 */
@Composable
private fun Logo(theme: AppTheme) {
    Image(
        painter = painterResource(theme.logo),
        contentDescription = null
    )
}
