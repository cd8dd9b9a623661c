package com.main.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.VpnService
import androidx.activity.compose.LocalActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import analytics.AnalyticsApi
import app.ads.AdListener
import app.ads.AdProvider
import app.device2.DeviceUtils
import app.dialog.DialogState
import app.dialog.DialogType
import app.location2.Location2
import app.location2.LocationSettings
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import app.task.LocalAccountSource
import app.theme4.SnackbarState
import app.vpn.di.VpnViewModel
import com.ralvidor.connect.R
import kotlinx.coroutines.launch
import oz.CancelFlowRouteProvider
import unnamed.ConnectionStatus
import webview.api.SupportDialogArgs
import auth2.Code as SubscriptionState
import auth2.EightUnits as Finished
import auth2.ElevenUnits as Canceled
import auth2.FiveUnits as OutOfSlots
import auth2.FourUnits as Expired
import auth2.FourteenUnits as OnHold
import auth2.NineUnits as Loading
import auth2.OneUnit as Empty
import auth2.SixUnits as NoPaidSubscription
import auth2.SpanUnits as TrialOver

// The main screen's actions (MainScreenKt.2.kt). The older versions of these handlers stand in
// MainScreenUtilsKt.kt (another build, left out): onConnectClick, connectToLocation,
// requestVpnPermission, isVpnPermissionGranted, navigateToUpgradeDialog, openSubscriptionManagement.

/** Where the subscription plans were opened from (the paywall's navigation type). */
typealias PlansSource = PromoPlacement

/** VpnService.prepare gives no intent once the user consented to this app's VPN. */
fun hasVpnPermission(context: Context): Boolean = VpnService.prepare(context) == null

/** Asks for the VPN consent; its answer comes back through handleVpnPermissionResult. */
fun requestVpnPermission(viewModel: MainViewModel, context: Context, launcher: ActivityResultLauncher<Intent>) {
    val intent = VpnService.prepare(context) ?: return
    launcher.launch(intent)
}

fun handleVpnPermissionResult(
    viewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    isAutoConnectEnabled: State<Boolean?>,
    result: ActivityResult,
) {
    val granted = result.resultCode == Activity.RESULT_OK
    if (granted) viewModel.trackVpnPopupPressed(true)
    vpnViewModel.onVpnPermissionResult(granted)
}

/** The subscription plans (the paywall of the subscription graph). */
fun openSubscriptionPlans(
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    source: PlansSource,
    context: Context,
) {
    navigator.navigate(routeProvider.priceScreenNavType(source.name).route())
}

/** The store's subscription page, where a failed payment is updated. */
fun openPaymentUpdate(context: Context, packageName: String, sku: String?) {
    val query = (sku?.let { "sku=$it&" } ?: "") + "package=$packageName"
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?$query"))) }
}

private fun showOffline(viewModel: MainViewModel, context: Context) =
    viewModel.showSnackbar(SnackbarState(true, context.getString(R.string.no_internet_connection)))

/**
 * The checks before a connect, in order: the network, the subscription's state (a blocking state
 * shows its dialog), the VPN consent (asked for). True when the connect may go on.
 */
private fun mayConnect(
    networkUtils: NetworkUtils,
    viewModel: MainViewModel,
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    launcher: ActivityResultLauncher<Intent>,
    subscriptionState: SubscriptionState?,
    context: Context,
    webViewNavigationApi: SupportDialogArgs,
): Boolean {
    if (!networkUtils.isOnline()) {
        showOffline(viewModel, context)
        return false
    }
    val openPlans = { reason: String ->
        viewModel.dismissDialog()
        viewModel.trackUpgradePopupContinue(reason)
        openSubscriptionPlans(navigator, routeProvider, PlansSource.DIALOG, context)
    }
    val dialog = when (subscriptionState) {
        is Empty -> {
            openSubscriptionPlans(navigator, routeProvider, PlansSource.DIALOG, context)
            return false
        }
        is OutOfSlots -> {
            showOutOfSlotsDialog(viewModel, navigator, routeProvider, context, networkUtils, webViewNavigationApi)
            return false
        }
        is Finished, is Canceled -> DialogType.EXPIRED_SUBSCRIPTION
        is Expired -> DialogType.TRIAL_END
        is NoPaidSubscription, is OnHold -> DialogType.NO_PAID_SUBSCRIPTION
        // As the first commit's checkSubscriptionStatus: the loading and the trial-over states stop here.
        is Loading, is TrialOver -> return false
        else -> null
    }
    if (dialog != null) {
        viewModel.trackRenewShown(subscriptionState!!)
        viewModel.showDialog(
            DialogState(
                true,
                dialog,
                onPositiveAction = { openPlans(dialog.name.lowercase()) },
                onDismissAction = {
                    viewModel.trackUpgradePopupClosed(dialog.name.lowercase())
                    viewModel.dismissDialog()
                },
            )
        )
        return false
    }
    if (!hasVpnPermission(context)) {
        requestVpnPermission(viewModel, context, launcher)
        return false
    }
    return true
}

/**
 * The out-of-slots dialog (a connect, or the upgrade entry, of an account whose device slots are
 * all taken): buy more slots (the plans), log out the other devices (their slots are freed), or
 * manage the devices (a request to support about them, as My Account's, when online).
 */
fun showOutOfSlotsDialog(
    viewModel: MainViewModel,
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
    networkUtils: NetworkUtils,
    webViewNavigationApi: SupportDialogArgs,
) {
    viewModel.trackOutOfSlotsShown()
    viewModel.showDialog(
        DialogState(
            true,
            DialogType.OUT_OF_SLOTS,
            actionsMap = mapOf<String, () -> Unit>(
                "vpn no slot buy more" to {
                    viewModel.dismissDialog()
                    viewModel.trackBuyMoreClicked()
                    openSubscriptionPlans(navigator, routeProvider, PlansSource.DIALOG, context)
                },
                "vpn no slot log out" to {
                    viewModel.dismissDialog()
                    viewModel.trackLogoutDevicesClicked()
                    viewModel.releaseOccupiedVpnSlots()
                },
                "vpn no slot manage devices" to {
                    viewModel.dismissDialog()
                    viewModel.trackManageDevicesClicked("pop up")
                    if (!networkUtils.isOnline()) showOffline(viewModel, context)
                    else navigator.navigate(webViewNavigationApi.destination(context.getString(R.string.active_devices_support_title), context.getString(R.string.active_devices_support_description), isLoggedIn = true, showBackButton = true).route())
                },
            ),
            onDismissAction = {
                viewModel.dismissDialog()
                viewModel.trackOutOfSlotsClosed()
            },
        )
    )
}

/** The power button: a tap connects after the checks, or disconnects a tunnel that is up. */
fun handleConnectClick(
    activity: Activity?,
    vpnViewModel: VpnViewModel,
    viewModel: MainViewModel,
    isRestricted: State<Boolean>,
    networkUtils: NetworkUtils,
    analyticsApi: AnalyticsApi,
    navigator: FeatureNavigatorViewModel,
    localAccountSource: LocalAccountSource,
    routeProvider: CancelFlowRouteProvider,
    launcher: ActivityResultLauncher<Intent>,
    context: Context,
    subscriptionState: State<SubscriptionState>,
    webViewNavigationApi: SupportDialogArgs,
) {
    val state = vpnViewModel.connectionState.value
    if (state == ConnectionStatus.CONNECTED) {
        vpnViewModel.connectOrDisconnect()
        return
    }
    if (state != ConnectionStatus.DISCONNECTED && state != ConnectionStatus.UNKNOWN) return
    if (mayConnect(networkUtils, viewModel, navigator, routeProvider, launcher, subscriptionState.value, context, webViewNavigationApi)) {
        vpnViewModel.tryConnect()
    }
}

/** "Connect to the fastest": the selected location (the optimal one until the user picks another). */
fun handleQuickConnectClick(
    activity: Activity?,
    networkUtils: NetworkUtils,
    viewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    analyticsApi: AnalyticsApi,
    navigator: FeatureNavigatorViewModel,
    localAccountSource: LocalAccountSource,
    routeProvider: CancelFlowRouteProvider,
    launcher: ActivityResultLauncher<Intent>,
    context: Context,
    isRestricted: State<Boolean>,
    subscriptionState: State<SubscriptionState>,
    webViewNavigationApi: SupportDialogArgs,
) = handleConnectClick(
    activity, vpnViewModel, viewModel, isRestricted, networkUtils, analyticsApi, navigator,
    localAccountSource, routeProvider, launcher, context, subscriptionState, webViewNavigationApi,
)

fun handleCancelConnectionClick(viewModel: MainViewModel, vpnViewModel: VpnViewModel) {
    viewModel.trackDisconnectSmallClicked()
    vpnViewModel.cancelConnecting()
}

/** The location picked in the list: after the same checks as a tap, a tunnel that is up reconnects to it, else it connects. */
fun connectToLocation(
    location: Location2,
    networkUtils: NetworkUtils,
    vpnViewModel: VpnViewModel,
    viewModel: MainViewModel,
    launcher: ActivityResultLauncher<Intent>,
    navigator: FeatureNavigatorViewModel,
    subscriptionState: SubscriptionState?,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
    webViewNavigationApi: SupportDialogArgs,
) {
    if (mayConnect(networkUtils, viewModel, navigator, routeProvider, launcher, subscriptionState, context, webViewNavigationApi)) {
        if (vpnViewModel.connectionState.value == ConnectionStatus.CONNECTED) vpnViewModel.reconnectIfActive() else vpnViewModel.tryConnect()
    }
}

/** A connect asked for from outside the screen (the tile, a shortcut, the notification). */
fun processConnectRequest(
    networkUtils: NetworkUtils,
    viewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    analyticsApi: AnalyticsApi,
    subscriptionState: SubscriptionState?,
    navigator: FeatureNavigatorViewModel,
    localAccountSource: LocalAccountSource,
    routeProvider: CancelFlowRouteProvider,
    launcher: ActivityResultLauncher<Intent>,
    fromBanner: Boolean,
    context: Context,
    webViewNavigationApi: SupportDialogArgs,
) {
    if (mayConnect(networkUtils, viewModel, navigator, routeProvider, launcher, subscriptionState, context, webViewNavigationApi)) {
        vpnViewModel.tryConnect()
    }
}

/** The selected location's card opens the location list. */
fun handleLocationPickerClick(
    viewModel: MainViewModel,
    analyticsApi: AnalyticsApi,
    navigator: FeatureNavigatorViewModel,
    localAccountSource: LocalAccountSource,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
    locationSettings: LocationSettings,
    vpnState: State<ConnectionStatus>,
    subscriptionState: State<SubscriptionState>,
    isRestricted: State<Boolean>,
) {
    viewModel.trackLocationsListClicked()
    navigator.navigate(locationSettings.navTypeProvider().route())
}

fun handleLocationItemClick(analyticsApi: AnalyticsApi, viewModel: MainViewModel, subscriptionState: State<SubscriptionState>, item: Any) {
    if (item is Location2) viewModel.selectLocation(item)
}

/** The location card's star: the location's favourite mark, as the location list sets it. */
fun handleFavoriteClick(viewModel: MainViewModel, item: Any) {
    if (item is Location2) viewModel.toggleFavorite(item)
}

/** The VPN switch: on connects as the button does, off disconnects. */
fun handleConnectionSwitchChange(
    viewModel: MainViewModel,
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
    vpnViewModel: VpnViewModel,
    isRestricted: State<Boolean>,
    vpnState: State<ConnectionStatus>,
    lifecycle: Lifecycle,
    networkUtils: NetworkUtils,
    analyticsApi: AnalyticsApi,
    localAccountSource: LocalAccountSource,
    launcher: ActivityResultLauncher<Intent>,
    subscriptionState: State<SubscriptionState>,
    enabled: Boolean,
    webViewNavigationApi: SupportDialogArgs,
) {
    if (enabled == (vpnState.value == ConnectionStatus.CONNECTED)) return
    handleConnectClick(
        null, vpnViewModel, viewModel, isRestricted, networkUtils, analyticsApi, navigator,
        localAccountSource, routeProvider, launcher, context, subscriptionState, webViewNavigationApi,
    )
}

/** Split tunneling is a premium setting: restricted users are shown the plans; a user with a plan gets its screen (the settings graph's), as the VPN settings' row opens it. */
fun handleSplitTunnelingClick(
    viewModel: MainViewModel,
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
    isRestricted: State<Boolean>,
) {
    if (isRestricted.value) openSubscriptionPlans(navigator, routeProvider, PlansSource.BANNER, context)
    else navigator.navigate(com.velverex.navigation.InternalSettingsNavigationApiImpl.alreTiaProvider().route())
}

fun handleSupportClick(
    viewModel: MainViewModel,
    networkUtils: NetworkUtils,
    context: Context,
    navigator: FeatureNavigatorViewModel,
) {
    viewModel.trackContactSupportClicked()
    val activity = context as? Activity ?: (context as? android.content.ContextWrapper)?.baseContext as? Activity
    if (!networkUtils.isOnline()) showOffline(viewModel, context) else activity?.let { viewModel.openSupportChat(it) }
}

/** The upgrade entry: the banner's event for the state, then the plans. */
fun handleUpgradeClick(
    viewModel: MainViewModel,
    navigator: FeatureNavigatorViewModel,
    routeProvider: CancelFlowRouteProvider,
    context: Context,
) = viewModel.onUpgradeBannerClicked(viewModel.currentSubscriptionState.value)

/** Shares the user's invitation link. */
fun handleShareClick(shareUrl: String?, context: Context) {
    val link = shareUrl?.takeIf { it.isNotEmpty() } ?: return
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
    runCatching { context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

fun handleAnnualPlanClick(navigator: FeatureNavigatorViewModel, routeProvider: CancelFlowRouteProvider) {
    navigator.navigate(routeProvider.switchToAnnualNavType().route())
}

/** The battery optimisation prompt, at most once a week. */
suspend fun checkBatteryOptimization(viewModel: MainViewModel, context: Context, deviceUtils: DeviceUtils) {
    viewModel.showBatteryOptimizationIfNeeded(context, deviceUtils)
}

/**
 * The screen's lifecycle: on start the protocol and the connection data are refreshed; on resume
 * the NPS question is checked, and the battery optimisation when a connect asked for it.
 */
fun handleLifecycle(
    lifecycle: Lifecycle,
    vpnViewModel: VpnViewModel,
    scope: LifecycleCoroutineScope,
    viewModel: MainViewModel,
    deviceUtils: DeviceUtils,
    context: Context,
    lifecycleState: MutableState<Lifecycle.State>,
    resumeState: State<Boolean>,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        lifecycleState.value = lifecycle.currentState
        when (event) {
            Lifecycle.Event.ON_START -> {
                vpnViewModel.loadSelectedProtocol()
                viewModel.refreshSelectedLocation()
                viewModel.refreshConnectionData()
            }
            Lifecycle.Event.ON_RESUME -> {
                viewModel.checkNpsPrompt()
                if (resumeState.value) {
                    viewModel.setBatteryPromptPending(false)
                    scope.launch { checkBatteryOptimization(viewModel, context, deviceUtils) }
                }
            }
            else -> Unit
        }
    }
    lifecycle.addObserver(observer)
    return effectScope.onDispose { lifecycle.removeObserver(observer) }
}

/** The ad slot: the ad service's banner, when one is ready. */
@Composable
fun BannerAd(adProvider: AdProvider, adListener: AdListener) {
    val activity = LocalActivity.current ?: return
    LaunchedEffect(adProvider) {
        adListener.onAdRequested()
        adProvider.preload(activity)
        if (adProvider.isAvailable()) adProvider.show(activity, adListener)
    }
}
