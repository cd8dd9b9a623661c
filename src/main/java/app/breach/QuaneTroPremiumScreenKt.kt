/*
 * Shows a premium upsell screen for breach alerts and decides where the user goes after a purchase
 * attempt or a subscription change. The stateful composable collects the view model's flows
 * (loading, snackbar, dialog, events, subscription, user, premium and payment state) and reacts to
 * them in several LaunchedEffect blocks. The internal composable only draws the title, feature
 * card, price caption and subscribe button. A user who is null or whose email is "guest" counts as
 * not signed in and gets a sign-in dialog instead of the purchase or support flow. A successful
 * payment or an active, unexpired subscription both navigate to the shield content route and clear
 * the back stack.
 */
package app.breach

import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import app.dialog.AppDialog
import app.dialog.ShowSnackbar as AppSnackbar
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils
import locals.LocalAppTheme
import app.locale.LocaleUtils.isSupported as isInAppPurchaseAvailable
import app.settings2.findActivity
import app.settings2.reportScreenLoadTime
import app.settings2.screenOpenTimestamp
import app.base.BaseViewModel
import navigationapi.BreachAlertNavigationApi as ShieldNavigator
import kotlinx.coroutines.delay
import auth2.RefreshResult
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import app.navigation2.FeatureNavigatorViewModel
import themes.DefaultAppTheme
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.SubtitleText
import unnamed.TitleText
import app.task.LocalAccountSource
import app.theme4.FullScreenLoader as LoadingOverlay
import app.theme4.UpdateSnackbar as SnackbarEffect
import app.theme4.SnackbarState
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.iconTopPadding
import app.theme4.Dimens.paddingDefault
import app.theme4.Dimens.screenBottomPadding
import app.theme4.Dimens.screenTopPadding
import app.theme4.Dimens.spacingLarge
import app.theme4.Dimens.spacingMedium
import app.theme4.Dimens.spacingSmall
import app.theme4.Dimens.spacingTiny
import app.ui.interactive.PremiumCardFeatureItem
import app.ui.interactive.RectangularButton
import android.os.Build
import billing.PriceProductsData
import com.ralvidor.connect.R
import webview.api.SupportDialogArgs
import app.config.PlanType
import app.config.isFlavor
import app.res.ResourceIds

/**
 * Builds a custom dialog that asks the user to sign in. Its positive action hides the dialog and
 * navigates to the sign-in route, tagged with this screen's source string and false. Dismissing it
 * only hides the dialog. Both actions call hideDialog first, so the dialog state is cleared
 * whatever happens next.
 */
private fun openQuaneTro(
    viewModel: BaseViewModel,
    context: Context,
    navigator: FeatureNavigatorViewModel,
    accountSource: LocalAccountSource
) {
    viewModel.showDialog(
        DialogState(
            show = true,
            dialogType = DialogType.CUSTOM,
            title = context.getString(ResourceIds.sign_in_required_title),
            message = context.getString(ResourceIds.sign_in_required_message),
            positiveButtonText = context.getString(ResourceIds.sign_in_action),
            onPositiveAction = {
                viewModel.hideDialog()
                navigator.navigate(accountSource.signIn("BREACH_ALERT_PREMIUM_SCREEN", false).route())
            },
            onDismissAction = {
                viewModel.hideDialog()
            }
        )
    )
}

/**
 * Dependencies default to Koin lookups. The two navigators are separate view model instances told
 * apart by qualifier and key: root is used for sign-in and support, and breach_alert for moving on
 * to the shield content.
 */
@Composable
fun QuaneTroPremiumScreen(
    viewModel: BreachPremiumViewModel = koinViewModel(),
    rootNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    breachAlertNavigator: FeatureNavigatorViewModel = koinViewModel(
        qualifier = named("breach_alert"),
        key = "breach_alert"
    ),
    accountSource: LocalAccountSource = koinInject(),
    shieldNavigator: ShieldNavigator = koinInject(),
    networkUtils: NetworkUtils = koinInject(),
    supportDialogArgs: SupportDialogArgs = koinInject()
) {
    val theme = LocalAppTheme.current
    val priceProducts by viewModel.getPendingTariff()
    val isLoading by viewModel.loadingState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // The initial value is null, so the event effect below returns early until the first event
    // arrives.
    val errorMessage by viewModel.getEvents().collectAsStateWithLifecycle(null)
    // remember keeps the same flow instance across recompositions, so collection is not restarted
    // each time the screen redraws.
    val subscription by remember { viewModel.shieldStatus }.collectAsStateWithLifecycle()
    val user by remember { viewModel.userFlow }.collectAsStateWithLifecycle()
    val isPremium by viewModel.getPremiumState().collectAsStateWithLifecycle()
    val context = LocalContext.current
    val refreshResult by viewModel.getPaymentState()
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()

    // Runs again whenever the payment result, the premium flag or the user changes, so a sign-in
    // that happens after a successful payment is picked up here.
    LaunchedEffect(refreshResult, isPremium, user) {
        when (refreshResult) {
            is RefreshResult.Failure -> viewModel.hideProgress()

            is RefreshResult.Loading -> {
                viewModel.hideProgress()
                viewModel.showProgress()
            }

            is RefreshResult.Success -> {
                viewModel.hideProgress()
                // Leaving the screen needs network access; when offline, the user stays here and
                // sees a no-connection snackbar.
                if (networkUtils.isNetworkAvailable()) {
                    // A premium result for a missing or guest user asks for sign-in instead of
                    // opening content. For example, with isPremium true and email "guest", the
                    // dialog opens and the return skips the navigation below.
                    if (isPremium && (user == null || user?.email == "guest")) {
                        viewModel.trackDialogShown()
                        openQuaneTro(viewModel, context, rootNavigator, accountSource)
                        return@LaunchedEffect
                    }
                    breachAlertNavigator.navigate(shieldNavigator.contentRoute().route()) {
                        // popUpTo(0) with inclusive clears the whole back stack, so pressing back
                        // cannot return to this upsell.
                        popUpTo(0) { inclusive = true }
                    }
                } else {
                    viewModel.showSnackbar(
                        SnackbarState(true, context.getString(ResourceIds.no_internet_connection))
                    )
                }
            }
        }
    }

    // Keyed on user, context and isPremium so the lambda reads current values. A null or guest
    // user who is not premium gets the sign-in dialog. Anyone else starts the upgrade through the
    // hosting activity. If the context does not lead to an activity, only the progress indicator
    // is shown.
    val onPurchaseClick: () -> Unit = remember(user, context, isPremium) {
        {
            viewModel.trackPremiumClicked()
            if ((user == null || user?.email == "guest") && !isPremium) {
                viewModel.trackDialogShown()
                openQuaneTro(viewModel, context, rootNavigator, accountSource)
            } else {
                val activity = context.findActivity()
                if (activity != null) {
                    viewModel.onUpgradeClick(activity)
                } else {
                    viewModel.showProgress()
                }
            }
        }
    }

    // This is the fallback action used when in-app purchase is unavailable. A signed-in user with
    // network opens the support screen on the root navigator, with both buttons enabled. An
    // offline user gets the no-connection snackbar. A guest or missing user gets the sign-in
    // dialog.
    val onSupportClick: () -> Unit = remember {
        {
            if (user != null && user?.email != "guest") {
                if (networkUtils.isNetworkAvailable()) {
                    rootNavigator.navigate(
                        supportDialogArgs.supportScreen(
                            context.getString(ResourceIds.support_title),
                            context.getString(ResourceIds.support_message),
                            showPrimaryButton = true,
                            showSecondaryButton = true
                        ).route()
                    )
                } else {
                    viewModel.showSnackbar(
                        SnackbarState(true, context.getString(ResourceIds.no_internet_connection))
                    )
                }
            } else {
                viewModel.trackDialogShown()
                openQuaneTro(viewModel, context, rootNavigator, accountSource)
            }
        }
    }

    SnackbarEffect(snackbarState, viewModel)

    // Treats each emitted event string as a one-shot command. "try again" logs a retry and
    // restarts the upgrade. "contact us" opens support and waits 500 ms when an activity is found.
    // Any other non-null string skips both branches. Every non-null event ends with trySendEvent.
    LaunchedEffect(errorMessage, context) {
        if (errorMessage == null) return@LaunchedEffect
        if (errorMessage == "try again") {
            viewModel.trackRetryClicked()
            val activity = context.findActivity()
            if (activity != null) {
                viewModel.onUpgradeClick(activity)
            } else {
                viewModel.showProgress()
            }
        }
        if (errorMessage == "contact us") {
            val activity = context.findActivity()
            if (activity != null) {
                viewModel.contactSupport(activity)
                delay(500L)
            }
        }
        viewModel.trySendEvent()
    }

    // An active, not yet expired premium plan leaves this screen for the shield screen
    LaunchedEffect(subscription, user) {
        // Only signed-in, non-guest users are checked.
        if (user != null && user?.email != "guest") {
            // expiryTime is compared in seconds, so the clock is divided by 1000. For example,
            // expiryTime 5000 against 4,000,000 ms (4000 s) passes. A null expiry becomes 0 and
            // never passes.
            if (subscription != null && subscription?.status == PlanType.active() &&
                (subscription?.expiryTime ?: 0L) > System.currentTimeMillis() / 1000
            ) {
                viewModel.hideProgress()
                breachAlertNavigator.navigate(shieldNavigator.contentRoute().route()) {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }

    if (isLoading) {
        LoadingOverlay()
    }

    // Debug-panel builds report the time from the stored timestamp until the screen is resumed
    LaunchedEffect(lifecycleState) {
        if (isFlavor("productionWithDebugPanel") &&
            lifecycleState.isAtLeast(Lifecycle.State.RESUMED) && screenOpenTimestamp != 0L
        ) {
            reportScreenLoadTime((System.currentTimeMillis() - screenOpenTimestamp) / 1000.0f)
            // Zeroing the timestamp makes the report fire once per stored timestamp; later resumes
            // see 0 and skip it.
            screenOpenTimestamp = 0L
        }
    }

    AppDialog(dialogState)
    // The price falls back to "$49.99" when the pending tariff is not a PriceProductsData. The
    // button runs the purchase flow when isInAppPurchaseAvailable returns true, and the support
    // flow otherwise.
    QuaneTroPremiumScreenInternal(
        theme,
        (priceProducts as? PriceProductsData)?.formattedPrice ?: "\$49.99",
        if (isInAppPurchaseAvailable()) onPurchaseClick else onSupportClick
    )
    AppSnackbar(snackbarState, theme)
}

/**
 * Stateless layout whose parameters all have defaults, so it renders with the default theme, the
 * fallback price and a no-op click.
 */
@Composable
fun QuaneTroPremiumScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    price: String = "\$49.99",
    onClick: () -> Unit = {}
) {
    // systemBarsPadding comes before the explicit padding, so the screen spacing is added inside
    // the system bar insets rather than overlapping them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(
                start = paddingDefault,
                top = screenTopPadding,
                end = paddingDefault,
                bottom = screenBottomPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TitleText(
            stringResource(ResourceIds.breach_alert_title),
            colorResource(theme.textPrimaryColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(spacingSmall))
        BodyText(
            stringResource(ResourceIds.breach_alert_subtitle),
            colorResource(theme.textPrimaryColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(spacingLarge))
        // The card's top padding uses spacingMedium while its other sides use paddingDefault.
        Column(
            modifier = Modifier
                .background(colorResource(theme.cardBackgroundColor), RoundedCornerShape(cornerRadius))
                .padding(start = paddingDefault, top = spacingMedium, end = paddingDefault, bottom = paddingDefault),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The shield icon sits beside the card's title and description; its top padding lines
            // it up with the text.
            Row(Modifier.fillMaxWidth()) {
                Icon(
                    ImageVector.vectorResource(theme.shieldIcon),
                    "",
                    Modifier.padding(top = iconTopPadding),
                    colorResource(theme.iconTintColor)
                )
                Spacer(Modifier.width(spacingSmall))
                Column {
                    SubtitleText(
                        stringResource(ResourceIds.breach_alert_card_title),
                        colorResource(theme.textPrimaryColor)
                    )
                    Spacer(Modifier.height(spacingTiny))
                    BodyText(
                        stringResource(ResourceIds.breach_alert_card_description),
                        colorResource(theme.textPrimaryColor)
                    )
                }
            }
            Spacer(Modifier.height(spacingMedium))
            // The first two feature rows pass true as the last argument and the third passes
            // false; each row takes the same check icon and colours from the theme.
            PremiumCardFeatureItem(
                ResourceIds.breach_alert_feature_first,
                theme.checkedIcon(),
                theme.accentColor,
                theme.textSecondaryColor,
                true
            )
            PremiumCardFeatureItem(
                ResourceIds.breach_alert_feature_second,
                theme.checkedIcon(),
                theme.accentColor,
                theme.textSecondaryColor,
                true
            )
            PremiumCardFeatureItem(
                ResourceIds.breach_alert_feature_third,
                theme.checkedIcon(),
                theme.accentColor,
                theme.textSecondaryColor,
                false
            )
        }
        // The weighted spacer takes all leftover height, pushing the price caption and button to
        // the bottom of the screen.
        Spacer(Modifier.weight(1f))
        // The price string is inserted into a formatted string resource rather than shown on its
        // own.
        CaptionText(
            stringResource(ResourceIds.breach_alert_price_format, price),
            colorResource(theme.textSecondaryColor),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(spacingSmall))
        // The button spans the full width and runs whichever handler the caller passed in.
        RectangularButton(
            stringResource(ResourceIds.breach_alert_subscribe),
            theme,
            modifier = Modifier.fillMaxWidth(),
            clickAction = onClick
        )
    }
}
