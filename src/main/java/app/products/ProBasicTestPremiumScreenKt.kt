/*
 * Shows a premium paywall and moves the user on to a product feature once premium is active.
 * ProBasicTestPremiumScreen collects user, premium, payment, dialog, snackbar, loading and error
 * state from ProBasicSecurityViewModel and reacts to that state in effects. It passes prices and
 * click handlers to the stateless ProBasicScreenInternal. The private click handlers check the
 * network, then start a purchase, show a create-account dialog, open a support route or restore
 * purchases. When premium turns true, navigateToProduct replaces the paywall with the feature
 * picked by navType. The feature list keeps one tooltip selection that all its rows share.
 */
package app.products

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import navgraph.NavGraphRegistrar as AiChatNavigation
import com.constant.NavigationType
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.user.api.UserV2
import app.dialog.AppDialog
import app.dialog.ShowSnackbar as AppSnackbar
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils as DialogsKtHelper
import locals.LocalAppTheme
import app.locale.LocaleUtils.isSupported
import app.settings2.findActivity
import androidx.compose.foundation.background as screenBackground
import billing.PriceProductsData
import navigationapi.NavigationEntry as QuaneTroNavigation
import mockgps.MockGpsNavigationApi as LocationChangerNavigation
import auth2.RefreshResult
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import antivirusapi.AntivirusNavigationApi as ShieldNavigation
import theme.AppTheme
import app.price.CurrencyFormatter
import app.navigation2.FeatureNavigatorViewModel
import themes.DefaultAppTheme
import app.device2.DeviceUtils
import app.device2.ScreenType
import unnamed.BodyText
import unnamed.HeadlineText
import unnamed.SemiBoldText
import app.task.LocalAccountSource
import app.theme4.FullScreenLoader
import app.theme4.UpdateSnackbar as SnackbarEffect
import app.theme4.SnackbarState
import app.theme4.Dimens.iconContainerSize
import app.theme4.Dimens.spaceExtraSmall
import app.theme4.Dimens.spaceLarge
import app.theme4.Dimens.spaceMedium
import app.theme4.Dimens.spaceSmall
import app.ui.interactive.InfoTooltip
import app.ui.interactive.PremiumButton
import app.ui.interactive.PremiumFooter
import webview.api.SupportDialogArgs
import app.compose.view.iconBackgroundShape
import com.ralvidor.connect.R

/**
 * Several defaults are resolved through Koin, so callers normally pass only navType. The navigator
 * is the root-scoped FeatureNavigatorViewModel, so navigation from here acts on the app's root
 * back stack.
 */
@Composable
fun ProBasicTestPremiumScreen(
    viewModel: ProBasicSecurityViewModel = koinViewModel(),
    dialogs: DialogsKtHelper = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    packageUtils: DeviceUtils = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(key = "root", qualifier = named("root")),
    quaneTroNavigation: QuaneTroNavigation = koinInject(),
    shieldNavigation: ShieldNavigation = koinInject(),
    locationChangerNavigation: LocationChangerNavigation = koinInject(),
    aiChatNavigation: AiChatNavigation = koinInject(),
    localAccountDataSource: LocalAccountSource = koinInject(),
    template: SupportDialogArgs = koinInject(),
    currencyFormatter: CurrencyFormatter = koinInject(),
    navType: NavigationType,
) {
    // The flow is remembered so each recomposition keeps the same instance and collection does not
    // restart.
    val currentUser by remember { viewModel.userFlow }.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // The error action stays null until the first emission, and the effect below treats null as
    // "nothing to do".
    val errorAction by viewModel.getEvents().collectAsStateWithLifecycle(initialValue = null)
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    // The selected product is a Compose State read directly, not a collected flow, so it is not
    // lifecycle-gated; purchases are offered where the store sells in the app.
    val selectedProduct = viewModel.getPendingTariff().value as? PriceProductsData
    val isPurchaseEnabled = isSupported()
    val isPremium by viewModel.baseState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The property is delegated, so getPaymentState returns a State; reading it here makes the
    // payment result a key of the effect below.
    val refreshResult by viewModel.getPaymentState()

    // States
    val isTablet by remember { mutableStateOf(packageUtils.getScreenType() == ScreenType.COMPACT) }

    val monthlyPrice by resolveMonthlyPrice(selectedProduct)
    val weeklyPrice by resolveWeeklyPrice(selectedProduct, currencyFormatter)

    val systemUiController = rememberSystemUiController()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The screen is drawn with this DefaultAppTheme instance, created once. The injected theme
    // parameter is not what the content or snackbar below receive.
    val screenTheme by remember { mutableStateOf(DefaultAppTheme()) }

    // The effect restarts whenever the payment result or the premium flag changes. A Success only
    // moves on when premium is already true. A Failure always reports onScreenAppeared and shows
    // the generic error, and Loading does nothing.
    LaunchedEffect(refreshResult, isPremium) {
        when (refreshResult) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Success -> {
                if (isPremium == true) {
                    viewModel.onScreenAppeared()
                    navigateToProduct(
                        navType = navType,
                        navigator = navigator,
                        quaneTroNavigation = quaneTroNavigation,
                        shieldNavigation = shieldNavigation,
                        locationChangerNavigation = locationChangerNavigation,
                        aiChatNavigation = aiChatNavigation,
                    )
                }
            }

            is RefreshResult.Failure -> {
                viewModel.onScreenAppeared()
                viewModel.showGenericError(context)
            }
        }
    }

    // Navigation callbacks
    val onPurchase = remember(context) {
        { onPurchaseClick(viewModel, dialogs, context) }
    }

    // This is re-created when the user changes, so the create-account check in onContinueClick
    // sees the current user. The remembered lambdas below have no key, so they keep the viewModel,
    // dialogs, context, navigator and template from the first composition.
    val onContinue = remember(currentUser) {
        {
            onContinueClick(
                viewModel,
                dialogs,
                navigator,
                template,
                context,
                currentUser,
                localAccountDataSource,
            )
        }
    }

    val onClose = remember {
        { onCloseClick(navigator) }
    }

    val onMonthlyPlan = remember {
        { onMonthlyPlanClick(dialogs, viewModel, context, navigator, template) }
    }

    val onYearlyPlan = remember {
        { onYearlyPlanClick(dialogs, viewModel, context, navigator, template) }
    }

    val onRestore = remember {
        { onRestoreClick(dialogs, viewModel, context) }
    }

    // System back behaves the same as the close button.
    BackHandler(onBack = onClose)

    SnackbarEffect(snackbarState, viewModel)

    // An action that is neither string is ignored, yet trySendEvent still runs afterwards. Because
    // the effect is keyed on the value, emitting the same action twice in a row does not run it
    // again.
    LaunchedEffect(errorAction, context) {
        if (errorAction == null) return@LaunchedEffect
        if (errorAction == "try again") {
            viewModel.trackRetryClicked()
            // Starting a purchase needs an Activity, so the Context is unwrapped first; without
            // one the user gets a generic error snackbar.
            val activity = context.findActivity()
            if (activity != null) {
                viewModel.onPurchaseClicked(activity)
            } else {
                viewModel.showSnackbar(
                    SnackbarState(
                        show = true,
                        message = context.getString(R.string.something_went_wrong),
                    ),
                )
            }
        }
        if (errorAction == "contact us") {
            // If no Activity is found, the contact-us action is dropped silently.
            val activity = context.findActivity()
            if (activity != null) {
                viewModel.contactSupport(activity)
            }
        }
        viewModel.trySendEvent()
    }

    // This is a second route into navigateToProduct, separate from the payment-result effect. It
    // fires whenever premium or the user changes, for example when the screen opens for a user who
    // already has premium.
    LaunchedEffect(isPremium, currentUser) {
        // Guests only continue when purchases without an account are supported
        if ((currentUser == null || currentUser?.email == "guest") && !isSupported()) {
            return@LaunchedEffect
        }
        // When the guest check above does not return, a premium state of true navigates at once,
        // without waiting for a payment result.
        if (isPremium == true) {
            viewModel.onScreenAppeared()
            navigateToProduct(
                navType = navType,
                navigator = navigator,
                quaneTroNavigation = quaneTroNavigation,
                shieldNavigation = shieldNavigation,
                locationChangerNavigation = locationChangerNavigation,
                aiChatNavigation = aiChatNavigation,
            )
        }
    }

    // Adding the observer while the owner is already resumed delivers ON_RESUME right away, so the
    // bar colors apply on first show and again on every return to the screen. Keying on lifecycle
    // removes the old observer if the owner changes.
    DisposableEffect(lifecycle) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    systemUiController.setStatusBarColor(Color.Transparent, darkIcons = false)
                    systemUiController.setNavigationBarColor(Color(0xFF05070E), darkIcons = false)
                }

                else -> {}
            }
        }

        lifecycle.addObserver(lifecycleObserver)

        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // The loader is emitted next to the screen content, not in place of it, so the paywall stays
    // composed under it.
    if (isLoading) {
        FullScreenLoader()
    }

    AppDialog(dialogState)

    ProBasicScreenInternal(
        theme = screenTheme,
        isCompactScreen = isTablet,
        isPurchaseEnabled = isPurchaseEnabled,
        monthlyPrice = monthlyPrice,
        weeklyPrice = weeklyPrice,
        onCloseClick = onClose,
        onContinueClick = if (isSupported()) onPurchase else onContinue,
        onMonthlyPlanClick = onMonthlyPlan,
        onYearlyPlanClick = onYearlyPlan,
        onRestoreClick = onRestore,
    )

    AppSnackbar(snackbarState, screenTheme)
}

/**
 * The first four entries skip the third argument and name the icon only. The last two pass an info
 * string third, which becomes the tooltip text shown from the row's info icon.
 */
private val SecurityFeatureList = listOf(
    SecurityFeatureItem(R.string.first_feature_title, R.string.first_feature_description, iconRes = R.drawable.first_feature_icon),
    SecurityFeatureItem(R.string.second_feature_title, R.string.second_feature_description, iconRes = R.drawable.second_feature_icon),
    SecurityFeatureItem(R.string.third_feature_title, R.string.third_feature_description, iconRes = R.drawable.third_feature_icon),
    SecurityFeatureItem(R.string.fourth_feature_title, R.string.fourth_feature_description, iconRes = R.drawable.fourth_feature_icon),
    SecurityFeatureItem(R.string.fifth_feature_title, R.string.fifth_feature_description, R.string.fifth_feature_info, R.drawable.fifth_feature_icon),
    SecurityFeatureItem(R.string.sixth_feature_title, R.string.sixth_feature_description, R.string.sixth_feature_info, R.drawable.sixth_feature_icon),
)

/**
 * Every parameter has a default, so this can be composed with no arguments. It holds no state of
 * its own, and all actions go back out through the callbacks.
 */
@Composable
fun ProBasicScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    isCompactScreen: Boolean = false,
    isPurchaseEnabled: Boolean = true,
    monthlyPrice: String = "\$9.99",
    weeklyPrice: String = "\$0.57",
    onCloseClick: () -> Unit = {},
    onContinueClick: () -> Unit = {},
    onMonthlyPlanClick: () -> Unit = {},
    onYearlyPlanClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
) {
    // The background is applied before the paddings, so it fills the area behind the system bars
    // while the content is inset from them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .screenBackground(colorResource(theme.background))
            .padding(bottom = spaceLarge)
            .systemBarsPadding(),
    ) {
        IconButton(onClick = onCloseClick) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.closeIcon),
                contentDescription = null,
                tint = colorResource(theme.closeIconTint),
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = spaceLarge),
        ) {
            HeadlineText(
                stringResource(R.string.premium_screen_title),
                Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.size(width = spaceLarge, height = spaceMedium))

            ProBasicTestSecurityFeatures(theme, SecurityFeatureList)

            // The weighted spacer takes the leftover height and pushes the button block to the
            // bottom. It never shrinks below spaceLarge, so short screens keep a gap after the
            // feature list.
            Spacer(
                Modifier
                    .weight(1f)
                    .heightIn(min = spaceLarge),
            )

            PremiumButton(
                stringResource(R.string.weekly_price_button, weeklyPrice),
                onContinueClick,
                isCompact = isCompactScreen,
            )

            Spacer(Modifier.height(spaceSmall))

            BodyText(
                stringResource(R.string.monthly_price_label, monthlyPrice),
                colorResource(theme.priceTextColor),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.size(width = spaceSmall, height = spaceExtraSmall))

            PremiumFooter(
                theme,
                Modifier,
                isPurchaseEnabled,
                onMonthlyPlanClick,
                onYearlyPlanClick,
                onRestoreClick,
            )
        }
    }
}

/**
 * The route of the current back-stack entry is used as the popUpTo target. If the nav controller,
 * entry, destination or route is null, the function returns without navigating.
 */
private fun navigateToProduct(
    navType: NavigationType,
    navigator: FeatureNavigatorViewModel,
    quaneTroNavigation: QuaneTroNavigation,
    shieldNavigation: ShieldNavigation,
    locationChangerNavigation: LocationChangerNavigation,
    aiChatNavigation: AiChatNavigation,
) {
    val currentProduct =
        navigator.navController?.currentBackStackEntry?.destination?.route ?: return
    when (navType) {
        // Each product branch pops the current route inclusively, so back from the feature screen
        // does not return to this paywall.
        NavigationType.PRODUCT_BREACH_ALERT -> navigator.navigate(
            quaneTroNavigation.alertRoute().route(),
            builder = {
                popUpTo(currentProduct) {
                    inclusive = true
                }
            }
        )

        NavigationType.PRODUCT_SHIELD -> navigator.navigate(
            shieldNavigation.antivirusRoute().route(),
            builder = {
                popUpTo(currentProduct) {
                    inclusive = true
                }
            }
        )

        NavigationType.PRODUCT_LOCATION_CHANGER -> navigator.navigate(
            locationChangerNavigation.mockGpsHomeRoute().route(),
            builder = {
                popUpTo(currentProduct) {
                    inclusive = true
                }
            }
        )

        NavigationType.PRODUCT_AI_CHAT -> navigator.navigate(
            aiChatNavigation.navTypeProvider().route(),
            builder = {
                popUpTo(currentProduct) {
                    inclusive = true
                }
            }
        )

        else -> navigator.showLoading()
    }
}

@Composable
private fun resolveMonthlyPrice(item: PriceProductsData?): State<String> = remember(item) {
    derivedStateOf {
        item?.formattedPrice ?: "\$29.99"
    }
}

@Composable
fun resolveWeeklyPrice(
    item: PriceProductsData?,
    currencyUtilsProvider: CurrencyFormatter,
): State<String> = remember(item) {
    derivedStateOf {
        // Yearly price in micros spread over 52 weeks
        val weekAmount = "%.2f".format(item?.value?.let { it.toFloat() / 52000000 } ?: 0.0)

        // The formatter receives the computed weekly amount together with the product's formatted
        // price and ISO currency code. It falls back to empty strings when the item is null, and a
        // fixed string is used if it returns null.
        currencyUtilsProvider.formatCalculatedPrice(
            productPrice = weekAmount,
            currencyFormattedPrice = item?.formattedPrice ?: "",
            cutDouble = false,
            currencyISOCode = item?.currency ?: "",
        ) ?: "\$0,57"
    }
}

private fun onPurchaseClick(
    viewModel: ProBasicSecurityViewModel,
    dialogs: DialogsKtHelper,
    context: Context,
) {
    // The click is tracked before any checks, so offline taps and unsupported cases are counted
    // too.
    viewModel.trackAichatPremiumClicked()

    if (!dialogs.isNetworkAvailable()) {
        viewModel.showSnackbar(
            SnackbarState(
                show = true,
                message = context.getString(R.string.no_internet_connection),
            ),
        )
        return
    }

    val launcherReady = isSupported()

    // When isSupported is false the tap does nothing more; there is no message.
    if (!launcherReady) return

    val activity = context.findActivity()

    if (activity != null) {
        viewModel.onPurchaseClicked(activity)
    } else {
        viewModel.showSnackbar(
            SnackbarState(
                show = true,
                message = context.getString(R.string.something_went_wrong),
            ),
        )
    }
}

/**
 * The order of checks matters. A missing or guest user gets the create-account dialog first, and
 * the network is checked only for signed-in users.
 */
private fun onContinueClick(
    viewModel: ProBasicSecurityViewModel,
    dialogs: DialogsKtHelper,
    navigator: FeatureNavigatorViewModel,
    template: SupportDialogArgs,
    context: Context,
    user: UserV2?,
    currentProduct: LocalAccountSource
) {
    if (user == null || user.email == "guest") {
        viewModel.trackCreateAccountPopupShown()
        // The dialog's two actions both dismiss it through the view model: confirming moves on to
        // sign-up, closing only records the event.
        viewModel.showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.CREATE_ACCOUNT,
                onPositiveAction = { onCreateAccountConfirm(viewModel, navigator, currentProduct) },
                onDismissAction = { onCreateAccountDismiss(viewModel) },
            ),
        )
        return
    }

    if (dialogs.isNetworkAvailable()) {
        // The injected template is copied with account-support texts, and both isAccountSupport
        // and includeUserInfo are set before its route is built.
        navigator.navigate(
            template
                .copy(
                    title = context.getString(R.string.account_support_title),
                    supportDescription = context.getString(R.string.account_support_description),
                    isAccountSupport = true,
                    includeUserInfo = true,
                ).route()
        )
        return
    }

    viewModel.showSnackbar(
        SnackbarState(
            show = true,
            message = context.getString(R.string.no_internet_connection),
        ),
    )
}

private fun onCreateAccountConfirm(
    viewModel: ProBasicSecurityViewModel,
    navigator: FeatureNavigatorViewModel,
    currentProduct: LocalAccountSource
) {
    viewModel.trackCreateAccountClicked()
    viewModel.dismissDialog()
    // The sign-up route is given "CREATE_ACCOUNT_DIALOG" as its argument.
    navigator.navigate(currentProduct.signUpDialog("CREATE_ACCOUNT_DIALOG").route())
}

private fun onCreateAccountDismiss(
    viewModel: ProBasicSecurityViewModel,
) {
    viewModel.trackCreateAccountPopupClosed()
    viewModel.dismissDialog()
}

private fun onCloseClick(
    navigator: FeatureNavigatorViewModel,
) {
    // Closing the screen and an unmatched navType in navigateToProduct both lead to this same
    // navigator call.
    navigator.showLoading()
}

private fun onMonthlyPlanClick(
    dialogs: DialogsKtHelper,
    viewModel: ProBasicSecurityViewModel,
    context: Context,
    navigator: FeatureNavigatorViewModel,
    template: SupportDialogArgs,
) {
    if (!dialogs.isNetworkAvailable()) {
        viewModel.showSnackbar(
            SnackbarState(
                show = true,
                message = context.getString(R.string.no_internet_connection),
            ),
        )
        return
    }

    // Unlike the account flow, the plan flows only override title and description on the template;
    // the other fields stay as injected.
    navigator.navigate(
        template
            .copy(
                title = context.getString(R.string.monthly_plan_support_title),
                supportDescription = context.getString(R.string.monthly_plan_support_description),
            ).route()
    )
}

private fun onYearlyPlanClick(
    dialogs: DialogsKtHelper,
    viewModel: ProBasicSecurityViewModel,
    context: Context,
    navigator: FeatureNavigatorViewModel,
    template: SupportDialogArgs,
) {
    if (!dialogs.isNetworkAvailable()) {
        viewModel.showSnackbar(
            SnackbarState(
                show = true,
                message = context.getString(R.string.no_internet_connection),
            ),
        )
        return
    }

    navigator.navigate(
        template
            .copy(
                title = context.getString(R.string.yearly_plan_support_title),
                supportDescription = context.getString(R.string.yearly_plan_support_description),
            ).route()
    )
}

private fun onRestoreClick(
    dialogs: DialogsKtHelper,
    viewModel: ProBasicSecurityViewModel,
    context: Context,
) {
    if (!dialogs.isNetworkAvailable()) {
        viewModel.showSnackbar(
            SnackbarState(
                show = true,
                message = context.getString(R.string.no_internet_connection),
            ),
        )
        return
    }

    // Restoring is only attempted online; offline, the snackbar is the only result.
    viewModel.restorePurchases()
}

@Composable
fun ProBasicTestSecurityFeatures(
    theme: AppTheme = DefaultAppTheme(),
    securityFeatures: List<SecurityFeatureItem> = SecurityFeatureList,
) {
    // A tooltip id of -1 with a null offset means no tooltip is shown. Since there is one pair for
    // the whole list, opening another row's tooltip replaces the current one.
    var selectedItem by remember { mutableStateOf<Pair<Int, Offset?>>(-1 to null) }
    val onInfoClick = remember {
        { tooltipId: Int, offset: Offset? ->
            selectedItem = tooltipId to offset
        }
    }
    val onClearTooltip = remember {
        {
            selectedItem = -1 to null
        }
    }

    Box {
        Column(verticalArrangement = Arrangement.spacedBy(spaceSmall)) {
            securityFeatures.forEach { feature ->
                ProBasicTestSecurityFeatureItem(
                    item = feature,
                    theme = theme,
                    infoClick = onInfoClick,
                )
            }
        }

        val tooltipOffset = selectedItem.second
        // Both parts are required: a row clicked before it has been laid out passes a null offset,
        // and then no tooltip appears.
        if (selectedItem.first != -1 && tooltipOffset != null) {
            InfoTooltip(
                theme,
                stringResource(selectedItem.first),
                Modifier.offset {
                    // The offset lambda runs in a Density scope, so dp values convert to pixels
                    // here. Example at density 2: a row at (32, 400) puts the tooltip at x = 32 +
                    // 112 = 144 and y = 400 − 72 = 328 px.
                    IntOffset(
                        tooltipOffset.x.toInt() + 56.dp.toPx().toInt(),
                        tooltipOffset.y.toInt() - 36.dp.toPx().toInt(),
                    )
                },
                onClearTooltip,
            )
        }
    }
}

@Composable
fun ProBasicTestSecurityFeatureItem(
    item: SecurityFeatureItem,
    theme: AppTheme,
    infoClick: (Int, Offset?) -> Unit
) {
    // Holds the row's latest layout coordinates, updated on every global positioning, so the info
    // click reports where the row sits now.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    Row(
        modifier = Modifier.onGloballyPositioned { coordinates = it },
        horizontalArrangement = Arrangement.spacedBy(spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(item.iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(iconContainerSize)
                .background(Color(0xFF242E38), iconBackgroundShape)
                .padding(spaceSmall),
            tint = colorResource(R.color.feature_icon_tint),
        )
        Column {
            Row {
                SemiBoldText(stringResource(item.title), Color.White)
                Spacer(Modifier.width(spaceSmall))
                // Only rows whose tooltipId is not -1 get an info icon. Tapping it reports the
                // row's top-left position in the root, not the icon's own position.
                if (item.tooltipId != -1) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_info),
                        contentDescription = null,
                        modifier = Modifier.clickable {
                            infoClick(item.tooltipId, coordinates?.positionInRoot())
                        },
                        tint = colorResource(R.color.info_icon_tint),
                    )
                }
            }
            BodyText(stringResource(item.description), colorResource(theme.secondaryTextColor))
        }
    }
}
