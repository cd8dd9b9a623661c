/*
 * Renders the account screen and wires its actions. AccountScreen collects the view model's flows
 * into Compose state and reacts to the payment refresh result, the sign-out event, the progress
 * flag, the dialog state and the snackbar timeout. It builds each click handler, branching on
 * guest status, locale support, network availability and product id, and passes values and
 * handlers down to AccountScreenInternal. AccountScreenInternal holds no state of its own; it lays
 * out the VPN plate, then either the switch-to-annual plate or the Shield plate, then a menu card
 * and the snackbar. Each plate maps its state to texts and flags in a when block and then draws
 * the same row layout.
 */
package account

import app.task.LocalAccountSource
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import oz.CancelFlowRouteProvider
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import app.compose.view.ButtonShape
import app.compose.view.CardShape
import app.compose.view.Toolbar
import locals.LocalAppTheme
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.settings2.findActivity
import app.settings2.formatRemainingTimeWithSuffix
import app.locale.LocaleUtils
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import org.strongswan.android.utils.Utils
import com.ralvidor.connect.R
import shieldstate.ErrorShieldState
import shieldstate.ExpiredShieldState
import shieldstate.FallbackShieldState
import shieldstate.GracePeriodExpiredShieldState
import shieldstate.GracePeriodShieldState
import shieldstate.IdleShieldState
import shieldstate.LoadingShieldState
import shieldstate.TalleVikShieldState
import subscription.SubscriptionV3
import webview.api.SupportDialogArgs
import theme.AppTheme
import themes.DefaultAppTheme
import bottombar.ProductsInternalNavigationApi
import app.theme4.Dimens
import app.theme4.FullScreenLoader
import app.theme4.SnackbarState
import unnamed.BadgeText
import unnamed.ButtonText
import unnamed.CaptionText
import unnamed.ConnectionState
import unnamed.HeadlineText
import unnamed.PlateDescriptionText
import unnamed.PlateTitleText
import app.vpn.di.VpnViewModel
import auth2.RefreshResult
import auth2.Code
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FiveUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.NineUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import config.RecurringType
import widgets.AccountMenuItem
import app.ui.interactive.NotificationSnackbar
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Every dependency has a default, taken from Koin or from LocalAppTheme, so a caller can pass none
 * of them; the navigator is the Koin view model qualified as "root".
 */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel(),
    accountSource: LocalAccountSource = koinInject(),
    supportArgs: SupportDialogArgs = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    cancelRouteProvider: CancelFlowRouteProvider = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    networkUtils: NetworkUtils = koinInject(),
    toolbarHolder: ProductsInternalNavigationApi = koinInject(),
    shieldNavigation: antivirusapi.AntivirusNavigationApi = koinInject(),
) {
    // shieldSubscription carries the Shield plan's data, such as its name and expiry.
    // shieldSubscriptionState, collected below, is the state that picks that plate's texts, badge
    // and button.
    val shieldSubscription by viewModel.shieldStateFlow.collectAsStateWithLifecycle()
    val vpnSubscription by viewModel.currentSubscription.collectAsStateWithLifecycle()
    // These two flows need an initial value for collection, so NineUnits() and IdleShieldState()
    // are shown until they first emit. Neither matches a named branch in its plate, so each falls
    // to that plate's else branch.
    val vpnSubscriptionState by viewModel.subscriptionEvents.collectAsStateWithLifecycle(NineUnits())
    val shieldSubscriptionState by viewModel.subscriptionState.collectAsStateWithLifecycle(IdleShieldState())
    val locale by viewModel.currentLocale.collectAsStateWithLifecycle()
    val user by viewModel.userState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val snackbar by viewModel.snackbarState.collectAsStateWithLifecycle()
    val annualPlanPrice by viewModel.currentPlanPrice.collectAsStateWithLifecycle()
    val planName by viewModel.currentPlanSummary.collectAsStateWithLifecycle()
    // The flag that swaps the Shield plate for the switch-to-annual plate is read from
    // loadingState.
    val showSwitchToAnnual by viewModel.loadingState.collectAsStateWithLifecycle()
    val vpnSlotInfo by viewModel.subscriptionInfo.collectAsStateWithLifecycle()
    val productId by viewModel.productId.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // activity can be null when no activity is found from this context. The switch-to-annual
    // dialog's positive action checks it before launching a purchase.
    val activity = context.findActivity()
    // getPaymentState() returns a State that is read by delegation, so a new refresh result
    // recomposes this screen and restarts the effect keyed on it.
    val refreshResult by viewModel.getPaymentState()

    // This runs on every composition and paints the system bars in the theme's surface color.
    rememberSystemUiController().setSystemBarsColor(colorResource(theme.surfaceColor))

    // Keyed on refreshResult, so the effect restarts with each new result. Loading does nothing
    // and leaves the loader in place; both Failure and Success take the loader down.
    LaunchedEffect(refreshResult) {
        when (refreshResult) {
            is RefreshResult.Loading -> Unit

            is RefreshResult.Failure -> {
                // The loader is hidden before the error is shown, so the loader does not stay on
                // screen behind the error.
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }

            is RefreshResult.Success -> {
                viewModel.hideProgress()
            }
        }
    }

    // Leaves the account screen and drops the back stack up to the home route.
    if (viewModel.events.collectAsStateWithLifecycle(false).value) {
        // Navigation runs from composition whenever the events flow reads true, with false used
        // until it emits. popUpTo(0) with inclusive set removes every back stack entry, so Back
        // cannot return to the account screen.
        navigator.navigate(accountSource.signIn("ACCOUNT", true).route()) {
            popUpTo(0) { inclusive = true }
        }
    }

    // FullScreenLoader is composed only while progressState is true. The payment effect above is
    // what calls hideProgress.
    if (viewModel.progressState.collectAsStateWithLifecycle().value) {
        FullScreenLoader()
    }

    // AppDialog is composed on every pass. The showDialog and hideDialog calls in the handlers
    // below change what it shows.
    AppDialog(dialogState)

    // Hides the snackbar shortly after it is shown.
    LaunchedEffect(snackbar.show) {
        if (snackbar.show) {
            // The wait is 2000 ms, that is two seconds. A change to snackbar.show cancels and
            // restarts the effect, so a hide during the wait clears nothing.
            delay(2000L)
            viewModel.clearSnackbar()
        }
    }

    // isGuest is true only when the user's email is exactly "guest". A null user gives false.
    AccountScreenInternal(
        theme = theme,
        shieldSubscription = shieldSubscription,
        subscription = vpnSubscription,
        vpnSubscriptionState = vpnSubscriptionState,
        shieldSubscriptionState = shieldSubscriptionState,
        locale = locale,
        snackbar = snackbar,
        isGuest = user?.email == "guest",
        showSwitch = showSwitchToAnnual,
        annualPlanPrice = annualPlanPrice,
        vpnSlotInfo = vpnSlotInfo,
        toolbarAction = { navigator.canNavigate() },
        vpnSubscriptionPlateClick = {
            viewModel.onSubscriptionChanged(vpnSubscriptionState)
            context.findActivity()?.let { activity ->
                if (LocaleUtils.isSupported(activity)) {
                    // Reached only when findActivity returns an activity. With a null activity the
                    // click records the state change and does nothing else.
                    navigator.navigate(cancelRouteProvider.priceScreenNavType("UPGRADE_MY_ACCOUNT").route())
                } else if (networkUtils.isNetworkAvailable()) {
                    // Unsupported locale with a network: the upgrade support message opens with
                    // closeOnSuccess set.
                    navigator.navigate(
                        supportArgs.withMessage(
                            context.getString(R.string.vpn_purchase_stub_unsupported_locale),
                            context.getString(R.string.upgrade_button),
                            closeOnSuccess = true,
                        ).route()
                    )
                } else {
                    // This offline snackbar is cleared about two seconds later by the snackbar
                    // effect.
                    viewModel.showSnackbar(SnackbarState(show = true, message = context.getString(R.string.SUPPORT_SCREEN_UNEXPECTED_NO_INTERNET)))
                }
            }
        },
        shieldSubscriptionPlateClick = {
            viewModel.onAntivirusStateChanged(shieldSubscriptionState)
            if (user?.email == "guest") {
                // Any dialog already open is hidden first, so the create-account dialog takes its
                // place. Its positive action tracks the click, hides the dialog and opens sign-up
                // with "CREATE_ACCOUNT_DIALOG".
                viewModel.hideDialog()
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.CREATE_ACCOUNT,
                        onPositiveAction = {
                            viewModel.trackCreateAccountClicked()
                            viewModel.hideDialog()
                            navigator.navigate(accountSource.signUpDialog("CREATE_ACCOUNT_DIALOG").route())
                        },
                        onDismissAction = { viewModel.hideDialog() },
                    )
                )
            } else if (networkUtils.isNetworkAvailable()) {
                // There are three destinations. An unsupported locale goes to the support message.
                // Any product id other than the two listed goes to the Shield's own screens (the
                // antivirus, which leads a user without the plan to its plans). Those two ids go to
                // the pro/basic paywall for the Shield (PRODUCT_SHIELD).
                if (!LocaleUtils.isSupported()) {
                    // Unlike the VPN handler, this check calls isSupported() with no activity.
                    // showStartOverManual follows whether a user is loaded, since a non-guest
                    // branch can still have a null user.
                    navigator.navigate(
                        supportArgs.withMessage(
                            context.getString(R.string.shield_purchase_stub_unsupported_locale),
                            context.getString(R.string.shield_support_description),
                            showStartOverManual = user != null,
                            showSetupInstallManual = true,
                        ).route()
                    )
                } else if (productId != "vee_pro_basic_test1" && productId != "vee_pro_basic_test2") {
                    // Example: productId "vee_pro_basic_test1" fails the first inequality and
                    // skips this route. A null productId passes both inequalities and goes to the
                    // antivirus route.
                    navigator.navigate(shieldNavigation.antivirusRoute().route())
                } else {
                    navigator.navigate(toolbarHolder.provideNavType("PRODUCT_SHIELD").route())
                }
            } else {
                // No network: the Shield click shows the same offline snackbar as the other
                // handlers.
                viewModel.showSnackbar(SnackbarState(show = true, message = context.getString(R.string.SUPPORT_SCREEN_UNEXPECTED_NO_INTERNET)))
            }
        },
        logoutAction = {
            when (vpnViewModel.connectionState.value) {
                // The VPN is stopped before sign-out. A connecting or configuring tunnel is
                // cancelled, a connected one is disconnected, and any other state is left alone.
                ConnectionState.CONNECTING, ConnectionState.CONFIGURATION -> vpnViewModel.cancelConnecting()
                ConnectionState.CONNECTED -> vpnViewModel.disconnect()
                else -> Unit
            }
            viewModel.trackLogOutClicked()
            viewModel.signOut()
        },
        createAccountAction = {
            navigator.navigate(accountSource.signUp("ACCOUNT", false).route())
        },
        switchToAnnualPlate = {
            viewModel.trackSwitchClicked()
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.SWITCH_TO_ANNUAL,
                    message = planName,
                    onPositiveAction = {
                        viewModel.trackSwitchPlanClicked()
                        if (activity == null) {
                            // The null case shows a generic error and leaves the switch dialog
                            // open, since hideDialog is not called on this path.
                            viewModel.showGenericError(context)
                        } else {
                            viewModel.hideDialog()
                            // The dialog is hidden before the purchase flow starts on the activity
                            // captured during composition.
                            viewModel.launchPurchaseFlow(activity)
                        }
                    },
                    onDismissAction = { viewModel.hideDialog() },
                )
            )
        },
        activeDevices = {
            viewModel.trackManageActiveDeviceClicked()
            if (networkUtils.isNetworkAvailable()) {
                // Active devices opens a support message with both manuals shown when online;
                // offline it falls back to the snackbar.
                navigator.navigate(
                    supportArgs.withMessage(
                        context.getString(R.string.active_devices_support_title),
                        context.getString(R.string.active_devices_support_description),
                        showStartOverManual = true,
                        showSetupInstallManual = true,
                    ).route()
                )
            } else {
                viewModel.showSnackbar(SnackbarState(show = true, message = context.getString(R.string.SUPPORT_SCREEN_UNEXPECTED_NO_INTERNET)))
            }
        },
        manageAccount = {
            viewModel.trackManageAccountClicked()
            if (networkUtils.isNetworkAvailable()) {
                // Manage account passes showStartOverManual only; whatever withMessage does with
                // the setup-install option when it is left out is not set here.
                navigator.navigate(
                    supportArgs.withMessage(
                        context.getString(R.string.manage_account_support_title),
                        context.getString(R.string.account_screen_title),
                        showStartOverManual = true,
                    ).route()
                )
            } else {
                viewModel.showSnackbar(SnackbarState(show = true, message = context.getString(R.string.SUPPORT_SCREEN_UNEXPECTED_NO_INTERNET)))
            }
        },
    )
}

/**
 * Stateless layout. It reads only its parameters and reports taps through the lambdas, so the
 * caller owns all state and navigation.
 */
@Composable
fun AccountScreenInternal(
    theme: AppTheme,
    shieldSubscription: SubscriptionV3?,
    subscription: SubscriptionV3?,
    vpnSubscriptionState: Code,
    shieldSubscriptionState: LoadingShieldState,
    locale: Locale?,
    snackbar: SnackbarState,
    isGuest: Boolean,
    showSwitch: Boolean,
    annualPlanPrice: String,
    vpnSlotInfo: String,
    toolbarAction: () -> Unit,
    vpnSubscriptionPlateClick: () -> Unit,
    shieldSubscriptionPlateClick: () -> Unit,
    logoutAction: () -> Unit,
    createAccountAction: () -> Unit,
    switchToAnnualPlate: () -> Unit,
    activeDevices: () -> Unit,
    manageAccount: () -> Unit,
) {
    // The context is handed to the plates for string formatting and date conversion.
    val context = LocalContext.current
    Scaffold(
        backgroundColor = colorResource(theme.backgroundColor),
        topBar = {
            Toolbar(
                theme = theme,
                title = stringResource(R.string.account_screen_title),
                color = colorResource(theme.backgroundColor),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = toolbarAction,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor))
                .padding(padding)
                .padding(Dimens.spacing16)
        ) {
            // The VPN plate needs both a subscription and a locale; if either is null the plate is
            // skipped and nothing takes its place.
            if (subscription != null) {
                if (locale != null) {
                    SubscriptionItemPlate(
                        vpnSubscriptionState,
                        subscription,
                        context,
                        theme,
                        locale,
                        vpnSubscriptionPlateClick
                    )
                }
            }
            // The switch-to-annual plate and the Shield plate are exclusive. While showSwitch is
            // true the Shield plate is not drawn at all.
            if (showSwitch) {
                Spacer(Modifier.height(Dimens.spacing12))
                SwitchToPlate(
                    theme,
                    annualPlanPrice,
                    switchToAnnualPlate = switchToAnnualPlate,
                )
            } else {
                if (shieldSubscription != null) {
                    // A null locale falls back to Locale.ROOT here, so the Shield plate still
                    // draws when the VPN plate is skipped for lack of a locale.
                    ShieldSubscriptionItemPlate(
                        context,
                        shieldSubscriptionState,
                        shieldSubscription,
                        theme,
                        locale ?: Locale.ROOT,
                        shieldSubscriptionPlateClick
                    )
                }
            }
            // The menu card is drawn in every state, below the plates, with 16 top padding from
            // Dimens.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spacing16),
                shape = CardShape,
                backgroundColor = colorResource(theme.surfaceColor),
            ) {
                Column(modifier = Modifier.background(colorResource(theme.surfaceColor))) {
                    // Active devices and manage account appear only when isSupported() returns
                    // false; with a supported locale the card holds just the logout item and, for
                    // guests, create account.
                    if (!LocaleUtils.isSupported()) {
                        AccountMenuItem(
                            stringResource(R.string.active_devices_item, vpnSlotInfo),
                            theme.menuIcon,
                            theme.accentColor,
                            titleColor = colorResource(theme.primaryTextColor),
                            arrowColor = colorResource(theme.menuArrowColor),
                            onClick = activeDevices,
                        )
                        AccountMenuItem(
                            stringResource(R.string.manage_account_item),
                            theme.menuIcon,
                            theme.accentColor,
                            titleColor = colorResource(theme.primaryTextColor),
                            arrowColor = colorResource(theme.menuArrowColor),
                            onClick = manageAccount,
                        )
                    }
                    // Logout is always listed. isGuest goes in as its fourth positional argument,
                    // where the create-account item passes false.
                    AccountMenuItem(
                        stringResource(R.string.logout_item),
                        theme.logoutIcon,
                        theme.accentColor,
                        isGuest,
                        titleColor = colorResource(theme.primaryTextColor),
                        arrowColor = colorResource(theme.menuArrowColor),
                        onClick = logoutAction,
                    )
                    // Create account is listed only for a guest. Its title joins the prefix and
                    // suffix strings with one space.
                    if (isGuest) {
                        AccountMenuItem(
                            stringResource(R.string.create_account_item_prefix) + " " +
                                stringResource(R.string.create_account_item_suffix),
                            theme.createAccountIcon,
                            theme.accentColor,
                            false,
                            titleColor = colorResource(theme.primaryTextColor),
                            arrowColor = colorResource(theme.menuArrowColor),
                            onClick = createAccountAction,
                        )
                    }
                }
            }
            // The weighted spacer takes all leftover height, which pushes the snackbar to the
            // bottom of the column.
            Spacer(Modifier.weight(1f))
            // The snackbar animates in and out as snackbar.show flips; its text is
            // snackbar.message.
            AnimatedVisibility(visible = snackbar.show) {
                NotificationSnackbar(
                    text = snackbar.message,
                    theme = theme,
                    modifier = Modifier.padding(bottom = Dimens.spacing8),
                )
            }
        }
    }
}

/**
 * Chooses the Shield plate's texts, colors and flags from the shield state, then draws a row with
 * an optional badge, a title, a description and an optional button wired to buttonAction.
 */
@Composable
fun ShieldSubscriptionItemPlate(
    context: Context,
    subscriptionState: LoadingShieldState,
    subscription: SubscriptionV3,
    theme: AppTheme,
    currentLocale: Locale,
    buttonAction: () -> Unit,
) {
    // endTime is the date pattern string that Utils.convertTimestampToString formats the expiry
    // with.
    val endTime = context.getString(R.string.account_free_trial_end)
    // badgeColor starts at -1 because the else branch never assigns it. That branch also hides the
    // badge, so the -1 is never passed to colorResource.
    var badgeColor = -1
    val titleColor: Int
    val badgeText: String
    val title: String
    val label: String
    val btnText: String
    val showBadge: Boolean
    val showButton: Boolean
    when (subscriptionState) {
        is TalleVikShieldState, is FallbackShieldState, is GracePeriodShieldState -> {
            titleColor = theme.primaryTextColor
            badgeColor = theme.primaryTextColor
            badgeText = stringResource(R.string.plate_badge_active)
            title = stringResource(R.string.shield_title) + " " + subscription.name
            btnText = stringResource(R.string.manage_button)
            // expiryTime is multiplied by 1000 before formatting; for example 86400 becomes
            // 86400000.
            label = context.getString(
                R.string.plate_renewal_date,
                Utils.convertTimestampToString(1000 * subscription.expiryTime, endTime, currentLocale)
            )
            // Active states hide both badge and button, so this branch's badgeText and btnText are
            // never drawn, and the plate cannot be tapped.
            showBadge = false
            showButton = false
        }

        is ErrorShieldState -> {
            // The error state draws as cancelled: a badge in the primary text color and a manage
            // button.
            titleColor = theme.primaryTextColor
            badgeColor = theme.primaryTextColor
            badgeText = stringResource(R.string.plate_badge_cancelled)
            title = stringResource(R.string.shield_title) + " " + subscription.name
            btnText = stringResource(R.string.manage_button)
            label = context.getString(R.string.plate_cancelled_description)
            showBadge = true
            showButton = true
        }

        is ExpiredShieldState, is GracePeriodExpiredShieldState -> {
            // The two expired states draw a badge in the warning color and a renew button.
            title = stringResource(R.string.shield_title) + " " + subscription.name
            label = context.getString(R.string.plate_expired_description)
            titleColor = theme.primaryTextColor
            badgeText = stringResource(R.string.plate_badge_expired)
            badgeColor = theme.warningColor
            btnText = stringResource(R.string.renew_button)
            showBadge = true
            showButton = true
        }

        else -> {
            // Any other state, including the initial IdleShieldState, shows the bare Shield title
            // in the secondary text color with the default button and no badge.
            titleColor = theme.secondaryTextColor
            btnText = stringResource(R.string.shield_plate_default_button)
            label = stringResource(R.string.plate_default_description)
            title = stringResource(R.string.shield_title)
            badgeText = ""
            showBadge = false
            showButton = true
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spacing16)
            .background(colorResource(theme.surfaceColor), RoundedCornerShape(Dimens.cornerRadius))
            .padding(end = Dimens.spacing16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            if (showBadge) {
                // The badge sits at the top-left corner: its top-start corner matches the plate's
                // radius and its bottom-end corner is the small spacing4 radius.
                Box(
                    modifier = Modifier.background(
                        colorResource(badgeColor),
                        RoundedCornerShape(topStart = Dimens.cornerRadius, bottomEnd = Dimens.spacing4)
                    )
                ) {
                    BadgeText(badgeText, modifier = Modifier.padding(horizontal = Dimens.spacing16))
                }
            }
            PlateTitleText(
                title,
                color = colorResource(titleColor),
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    start = Dimens.spacing16,
                    top = if (showBadge) Dimens.spacing24 else Dimens.spacing12
                ),
            )
            PlateDescriptionText(
                label,
                color = colorResource(theme.secondaryTextColor),
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    start = Dimens.spacing16,
                    end = Dimens.spacing8,
                    bottom = if (showBadge) Dimens.spacing32 else Dimens.spacing12
                ),
            )
        }
        if (showButton) {
            // The button is a fixed 120 by 36 dp box. clickable comes before background, so the
            // whole box takes the tap and the accent fill is drawn inside it.
            Box(
                modifier = Modifier
                    .size(120.dp, 36.dp)
                    .clickable { buttonAction.invoke() }
                    .background(colorResource(theme.accentColor), ButtonShape),
                contentAlignment = Alignment.Center,
            ) {
                // Long button text is cut with an ellipsis instead of wrapping, because the box
                // has a fixed size.
                ButtonText(
                    btnText,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier,
                )
            }
        }
    }
}

/**
 * Chooses the VPN plate's texts, badge and button from the subscription code, then draws the same
 * row layout as the Shield plate. Here the title is always in the primary text color.
 */
@Composable
fun SubscriptionItemPlate(
    subscriptionState: Code,
    subscription: SubscriptionV3,
    context: Context,
    theme: AppTheme,
    currentLocale: Locale,
    buttonAction: () -> Unit,
) {
    // Same date pattern as the Shield plate, used by the renewal and trial end dates below.
    val endTime = context.getString(R.string.account_free_trial_end)
    var badgeText = ""
    val title: String
    val label: String
    val btnText: String
    val badgeColor: Int
    val showBadge: Boolean
    val showButton: Boolean
    when (subscriptionState) {
        is ThreeUnits -> {
            title = stringResource(R.string.vpn_plate_trial_title)
            // The trial label formats the remaining time from the state's own endTime, not from
            // subscription.expiryTime. The upgrade button shows only when isSupported() returns
            // false.
            label = formatRemainingTimeWithSuffix(context, subscriptionState.endTime, R.string.vpn_plate_trial_remaining)
            btnText = stringResource(R.string.upgrade_button)
            showButton = !LocaleUtils.isSupported()
            showBadge = false
            badgeColor = -1
        }

        is SevenUnits, is FiveUnits, is ThirteenUnits -> {
            // The button appears only when LocaleUtils.isSupported() is false and the expiry and
            // the renewal agree: a renewing plan (recurringType not NONE) with an expiry, or a
            // plan that does not renew and has no expiry. Otherwise the button stays hidden.
            showButton = !LocaleUtils.isSupported() &&
                (subscription.expiryTime != 0L && subscription.recurringType != RecurringType.NONE.value ||
                    subscription.recurringType == RecurringType.NONE.value && subscription.expiryTime == 0L)
            // Example for the button rule: with isSupported() false, a NONE plan with expiryTime 5
            // fails both alternatives, so the button is hidden. The badge color and text set here
            // are never drawn, because showBadge is false.
            badgeColor = theme.primaryTextColor
            badgeText = stringResource(R.string.plate_badge_active)
            title = stringResource(R.string.vpn_title_prefix) + " " + subscription.name
            btnText = stringResource(R.string.vpn_plate_active_button)
            // There are three outcomes. A renewing plan with an expiry shows the expiry as its
            // renewal date; a renewing plan without one shows the "no end date" text; a plan that
            // does not renew has an empty label.
            label = if (subscription.recurringType != RecurringType.NONE.value && subscription.expiryTime != 0L) {
                // The expiry is scaled by 1000 before formatting, as in the Shield plate.
                context.getString(
                    R.string.plate_renewal_date,
                    Utils.convertTimestampToString(subscription.expiryTime * 1000, endTime, currentLocale)
                )
            } else if (subscription.recurringType != RecurringType.NONE.value) {
                context.getString(R.string.vpn_plate_no_end_date)
            } else {
                ""
            }
            showBadge = false
        }

        is TwelveUnits, is ElevenUnits -> {
            badgeColor = theme.primaryTextColor
            badgeText = stringResource(R.string.plate_badge_cancelled)
            // The cancelled title is the bare plan name, without the VPN title prefix used by the
            // active and expired branches.
            title = subscription.name
            btnText = stringResource(R.string.upgrade_button)
            label = context.getString(R.string.plate_cancelled_description)
            showBadge = true
            showButton = true
        }

        is SpanUnits, is FourUnits -> {
            // Trial-expired and paused share the trial title and show the end date from expiryTime.
            title = stringResource(R.string.vpn_plate_trial_title)
            // Here expiryTime goes to the formatter as it is, with no multiplication, unlike the
            // active branch above.
            label = context.getString(
                R.string.vpn_plate_trial_end_date,
                Utils.convertTimestampToString(subscription.expiryTime, endTime, currentLocale)
            )
            badgeText = stringResource(R.string.plate_badge_expired)
            badgeColor = theme.warningColor
            btnText = stringResource(R.string.upgrade_button)
            showBadge = true
            showButton = true
        }

        is EightUnits, is FourteenUnits -> {
            // Expired and the matching second state draw a warning badge, the generic expired text
            // and a renew button.
            title = stringResource(R.string.vpn_title_prefix) + " " + subscription.name
            label = context.getString(R.string.plate_expired_description)
            badgeText = stringResource(R.string.plate_badge_expired)
            badgeColor = theme.warningColor
            btnText = stringResource(R.string.renew_button)
            showBadge = true
            showButton = true
        }

        // SixUnits is the resolver's state for a plan that was never paid (its start is zero): no plan, as the settings root shows it.
        is OneUnit, is SixUnits -> {
            // No plan: the default title, description and button, with no badge.
            title = stringResource(R.string.vpn_plate_default_title)
            label = stringResource(R.string.plate_default_description)
            btnText = stringResource(R.string.vpn_plate_default_button)
            showButton = true
            showBadge = false
            badgeColor = -1
        }

        else -> {
            // Any other state, including the initial NineUnits, leaves the title, label and button
            // text empty. badgeText stays at its initial empty string.
            showButton = true
            showBadge = false
            title = ""
            label = ""
            btnText = ""
            badgeColor = -1
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spacing16)
            .background(colorResource(theme.surfaceColor), RoundedCornerShape(Dimens.cornerRadius))
            .padding(end = Dimens.spacing16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            if (showBadge) {
                Box(
                    modifier = Modifier.background(
                        colorResource(badgeColor),
                        RoundedCornerShape(topStart = Dimens.cornerRadius, bottomEnd = Dimens.spacing4)
                    )
                ) {
                    BadgeText(badgeText, modifier = Modifier.padding(horizontal = Dimens.spacing16))
                }
            }
            PlateTitleText(
                title,
                color = colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    start = Dimens.spacing16,
                    top = if (showBadge) Dimens.spacing24 else Dimens.spacing12
                ),
            )
            PlateDescriptionText(
                label,
                color = colorResource(theme.secondaryTextColor),
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    start = Dimens.spacing16,
                    end = Dimens.spacing8,
                    bottom = if (showBadge) Dimens.spacing32 else Dimens.spacing12
                ),
            )
        }
        // The button box matches the Shield plate's: fixed size, whole box clickable, accent fill
        // and white ellipsized text.
        if (showButton) {
            Box(
                modifier = Modifier
                    .size(120.dp, 36.dp)
                    .clickable { buttonAction.invoke() }
                    .background(colorResource(theme.accentColor), ButtonShape),
                contentAlignment = Alignment.Center,
            ) {
                ButtonText(
                    btnText,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier,
                )
            }
        }
    }
}

/**
 * Every parameter has a default, so it can be called with no arguments; the default price is only
 * text that is formatted into the caption.
 */
@Composable
fun SwitchToPlate(
    theme: AppTheme = DefaultAppTheme(),
    annualPlanPrice: String = "\$0.96",
    modifier: Modifier = Modifier,
    switchToAnnualPlate: () -> Unit = {},
) {
    // The caller's modifier is applied first, so AccountScreenInternal's own spacing stacks with
    // this row's width, background and padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(theme.surfaceColor), RoundedCornerShape(Dimens.cornerRadius))
            .padding(horizontal = Dimens.spacing16, vertical = Dimens.spacing12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            HeadlineText(
                stringResource(R.string.switch_to_annual_plate_title),
                colorResource(theme.primaryTextColor)
            )
            CaptionText(
                stringResource(R.string.switch_to_annual_plate_message, annualPlanPrice),
                colorResource(theme.secondaryTextColor)
            )
        }
        // An 8 dp gap keeps the texts off the button. The text column takes the remaining width
        // through its weight.
        Spacer(Modifier.width(Dimens.spacing8))
        // The button only calls switchToAnnualPlate. In AccountScreen that tracks the click and
        // opens the SWITCH_TO_ANNUAL dialog with the current plan summary as its message.
        Button(onClick = switchToAnnualPlate) {
            Text(stringResource(R.string.switch_to_annual_plate_button))
        }
    }
}
