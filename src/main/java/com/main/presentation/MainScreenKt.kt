/*
 * Builds the main VPN screen as a single composable that connects the state of two view models and
 * several injected services to the screen content and its side effects. Flows are collected with
 * lifecycle awareness into State holders. Click handlers are remembered lambdas that pass those
 * holders to top-level handle functions, so each handler reads the current values when it is
 * invoked. Keyed LaunchedEffects turn state changes into dialogs, sheets, navigation and
 * analytics. Intent extras and the view model's activity-request map replay requests sent from
 * other activities. The dialog, sheet, loader, content and snackbar are emitted at the end from
 * the collected state.
 */
package com.main.presentation

import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.ralvidor.connect.R
import app.task.LocalAccountSource
import app.ads.AdListener
import app.ads.AdProvider
import analytics.AnalyticsApi
import app.autoconnect.AutoConnectGateway
import oz.CancelFlowRouteProvider
import app.foreground.AppUtils
import app.dialog.showBottomSheetDialog
import app.dialog.BottomDialogState
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.config.isFlavor
import app.clock.TimeFormatter
import app.settings2.AppFlags
import app.settings2.findActivity
import app.settings2.sendFeedbackEmail
import locals.AppLocals
import app.location2.LocationSettings
import app.theme4.FullScreenLoader
import app.theme4.UpdateSnackbar
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import app.navigation2.FeatureNavigatorViewModel as CancelFlowNavigator
import app.network.NetworkUtils
import app.ui.interactive.NpsBannerState
import app.nps.NpsState
import auth2.ThirteenUnits as GracePeriod
import auth2.SixUnits as NoPaidSubscription
import auth2.FourteenUnits as OnHold
import app.subscription.PaymentFailed
import app.systembars.rememberSystemBarsController
import app.device2.DeviceUtils
import app.vpn.di.VpnViewModel
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import webview.api.SupportDialogArgs

/**
 * Every dependency has a Koin default, so a caller or a test can pass its own instance instead.
 * The navigator is the view model registered under the "root" qualifier, so any other screen
 * resolving that qualifier from the same owner shares its back stack.
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel(),
    networkUtils: NetworkUtils = koinInject(),
    analyticsApi: AnalyticsApi = koinInject(),
    deviceUtils: DeviceUtils = koinInject(),
    timeFormatter: TimeFormatter = koinInject(),
    localAccountSource: LocalAccountSource = koinInject(),
    cancelFlowNavigator: CancelFlowNavigator = koinViewModel(qualifier = named("root")),
    autoConnectGateway: AutoConnectGateway = koinInject(),
    cancelFlowRouteProvider: CancelFlowRouteProvider = koinInject(),
    locationSettings: LocationSettings = koinInject(),
    appUtils: AppUtils = koinInject(),
    adProvider: AdProvider = koinInject(),
    webViewNavigationApi: SupportDialogArgs = koinInject(),
) {
    val appLocals = AppLocals.current
    // This scope lives as long as the lifecycle owner, while the scope at 92 is cancelled when
    // MainScreen leaves composition. Only handleLifecycle receives the longer-lived one.
    val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
    val subscriptionState = viewModel.currentSubscriptionState
    val resumeState = viewModel.resumeState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()

    val statusTextRes = vpnViewModel.statusTextRes().collectAsStateWithLifecycle()
    val connectionState = vpnViewModel.connectionState.collectAsStateWithLifecycle()
    val guestSinceTime = viewModel.guestSinceTime().collectAsStateWithLifecycle()
    val isSignUpPromptShown = viewModel.isSignUpPromptShown().collectAsStateWithLifecycle()
    // This starts as false, so the timer effect at 211 does nothing until the flow emits a real
    // value.
    val isConnecting = vpnViewModel.isConnecting().collectAsStateWithLifecycle(initialValue = false)
    // The Mutex is held in remembered state so every launch at 334 locks the same instance across
    // recompositions.
    val connectMutex = remember { mutableStateOf(Mutex()) }
    val vpnState = vpnViewModel.vpnState().collectAsStateWithLifecycle()
    val isAutoConnectEnabled = autoConnectGateway.enabledFlow().collectAsStateWithLifecycle(initialValue = false)
    val isConnectionLocked = vpnViewModel.isConnecting().collectAsStateWithLifecycle(initialValue = true)
    val activityRequests = viewModel.activityRequests().collectAsStateWithLifecycle()
    val isFirstConnection = vpnViewModel.isFirstConnection().collectAsStateWithLifecycle()
    val isGracePeriodDialogShown = viewModel.isGracePeriodDialogShown().collectAsStateWithLifecycle()
    // Remembered: each userState() is a new StateFlow that starts at null, so a new one each composition
    // flipped the user between null and the account and recomposed the screen without end.
    val user = remember(viewModel) { viewModel.userState() }.collectAsStateWithLifecycle()
    val ipAddress = viewModel.ipAddress().collectAsStateWithLifecycle(initialValue = null)
    val selectedLocation = viewModel.selectedLocation().collectAsStateWithLifecycle()
    val dialogState = viewModel.dialogState.collectAsStateWithLifecycle()
    val message = viewModel.snackbarState.collectAsStateWithLifecycle()
    val isLoading = viewModel.progressState.collectAsStateWithLifecycle()
    val connectedSince = viewModel.connectedSince().collectAsStateWithLifecycle(initialValue = 0L)
    // The tick flow is kept collected while the screen is at least started. Its value is not read
    // in this function.
    viewModel.timerTicks().collectAsStateWithLifecycle(initialValue = 0)
    val bottomDialogState = viewModel.sheetState.collectAsStateWithLifecycle()
    val isRestricted = viewModel.isRestricted().collectAsStateWithLifecycle()
    // The card state is derived from the selected location, the locals and the restricted flag,
    // and it is recomputed when any of them changes.
    val locationCardState = rememberLocationCardState(selectedLocation.value, appLocals, isRestricted.value)
    val vpnPermissionDenied = vpnViewModel.vpnPermissionDenied().collectAsStateWithLifecycle()
    // While the account is restricted, R.string.restricted_status replaces the connection status
    // text. The connected-since time and the formatter feed the timer part of the status.
    val statusState = rememberStatusState(
        vpnState.value,
        connectionState.value,
        if (isRestricted.value) R.string.restricted_status else statusTextRes.value,
        connectedSince.value,
        timeFormatter,
        appLocals
    )
    val interactionSource = remember { MutableInteractionSource() }
    val showSignUpPromotion = viewModel.showSignUpPromotion().collectAsStateWithLifecycle(initialValue = false)

    // The result of the system VPN-consent activity goes to handleVpnPermissionResult. That
    // function also receives the auto-connect State, so it can read the setting at the moment the
    // result arrives.
    val vpnPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleVpnPermissionResult(viewModel, vpnViewModel, isAutoConnectEnabled, result)
        }

    // The lambda is rebuilt only when the restricted flag or the activity changes. The other
    // inputs are State holders or stable objects whose values are read when the click happens.
    val onConnectClick = remember(isRestricted.value, activity) {
        {
            handleConnectClick(
                activity, vpnViewModel, viewModel, isRestricted, networkUtils, analyticsApi,
                cancelFlowNavigator, localAccountSource, cancelFlowRouteProvider,
                vpnPermissionLauncher, context, subscriptionState, webViewNavigationApi
            )
        }
    }
    val onQuickConnectClick = remember(isRestricted.value) {
        {
            handleQuickConnectClick(
                activity, networkUtils, viewModel, vpnViewModel, analyticsApi, cancelFlowNavigator, localAccountSource, cancelFlowRouteProvider, vpnPermissionLauncher, context,
                isRestricted, subscriptionState, webViewNavigationApi
            )
        }
    }
    // This lambda has no keys: both view models are the same instances for as long as the screen
    // stays composed.
    val onCancelConnectionClick = remember { { handleCancelConnectionClick(viewModel, vpnViewModel) } }
    val onSplitTunnelingClick = remember(isRestricted.value) {
        {
            handleSplitTunnelingClick(
                viewModel, cancelFlowNavigator, cancelFlowRouteProvider, context,
                isRestricted
            )
        }
    }
    val onSupportClick = remember {
        { handleSupportClick(viewModel, networkUtils, context, cancelFlowNavigator) }
    }
    val onLocationPickerClick = remember {
        {
            handleLocationPickerClick(
                viewModel, analyticsApi, cancelFlowNavigator, localAccountSource,
                cancelFlowRouteProvider, context, locationSettings, vpnState, subscriptionState, isRestricted
            )
        }
    }
    // The item is passed through untyped. handleLocationItemClick also receives the subscription
    // State, so it can read the plan at click time.
    val onLocationItemClick = remember {
        { item: Any -> handleLocationItemClick(analyticsApi, viewModel, subscriptionState, item) }
    }
    val onFavoriteClick = remember { { item: Any -> handleFavoriteClick(viewModel, item) } }
    val onConnectionSwitchChange = remember(isRestricted.value) {
        { enabled: Boolean ->
            handleConnectionSwitchChange(
                viewModel, cancelFlowNavigator, cancelFlowRouteProvider, context, vpnViewModel,
                isRestricted, vpnState, lifecycle, networkUtils, analyticsApi, localAccountSource,
                vpnPermissionLauncher, subscriptionState, enabled, webViewNavigationApi
            )
        }
    }
    val onUpgradeClick = remember {
        { handleUpgradeClick(viewModel, cancelFlowNavigator, cancelFlowRouteProvider, context) }
    }
    // user is the State holder, so the share URL is read at click time. If no user is loaded, null
    // is passed.
    val onShareClick = remember { { handleShareClick(user.value?.shareUrl, context) } }
    val npsState = viewModel.npsBannerState
    val progress = viewModel.progress

    // One listener is created per composition lifetime. Failures, requests and impressions are
    // forwarded to analytics, and clicks are ignored.
    val adListener = remember {
        object : AdListener {
            override fun onAdFailed(error: String) {
                viewModel.trackAdBannerFailed(error)
            }

            override fun onAdRequested() {
                viewModel.trackAdTypeClicked("ad_banner_request")
            }

            override fun onAdClicked() {}

            override fun onAdShown() {
                viewModel.trackAdBanner("Main screen banner")
            }
        }
    }

    // The timer starts each time isConnecting turns true. A change back to false cancels nothing
    // that has already started.
    LaunchedEffect(isConnecting.value) {
        if (isConnecting.value) {
            vpnViewModel.startConnectionTimer()
        }
    }

    // The effect reruns when the prompt flag, the guest start time or the user changes, and it
    // returns early unless all three conditions hold.
    LaunchedEffect(isSignUpPromptShown.value, guestSinceTime.value, user.value) {
        if (user.value?.email != "guest") return@LaunchedEffect
        if (isSignUpPromptShown.value) return@LaunchedEffect
        // This null check is what makes the !! at 223 unable to throw.
        if (guestSinceTime.value == null) return@LaunchedEffect
        val currentTimeMillis = System.currentTimeMillis()
        // Three days equals 259,200,000 ms. For example, a guest who started four days ago has
        // 345,600,000 ms elapsed, which is more than the limit, so the full-screen sign-up opens.
        val promptDelay = 3.toDuration(DurationUnit.DAYS).toLong(DurationUnit.MILLISECONDS)
        if (currentTimeMillis - guestSinceTime.value!! > promptDelay) {
            viewModel.trackGuestSignUpPrompt()
            cancelFlowNavigator.navigate(localAccountSource.signUp("NEW_SIGN_UP_FULLSCREEN", true).route())
        }
    }

    // The promotion is marked as shown before the dialog appears, so it is offered once per true
    // value of the flag rather than on each rerun.
    LaunchedEffect(showSignUpPromotion.value) {
        if (showSignUpPromotion.value) {
            viewModel.trackUserDialogShown()
            viewModel.markSignUpPromotionShown()
            viewModel.showDialog(
                DialogState(
                    true,
                    DialogType.NEW_SIGN_UP,
                    onPositiveAction = {
                        viewModel.trackCreateAccountClicked()
                        viewModel.dismissDialog()
                        cancelFlowNavigator.navigate(localAccountSource.signUpDialog("NEW_SIGN_UP_DIALOG").route())
                    },
                    onDismissAction = {
                        viewModel.trackCreateAccountPopupClosedEvent()
                        viewModel.dismissDialog()
                    }
                )
            )
        }
    }

    val isPaymentIssueDismissed = viewModel.isPaymentIssueDismissed().collectAsStateWithLifecycle()
    // Because && binds tighter than ||, PaymentFailed always shows the update dialog, but OnHold
    // shows it only while the payment issue has not been dismissed. Dismissing the issue changes a
    // key, so the effect reruns.
    LaunchedEffect(subscriptionState.value, isPaymentIssueDismissed.value) {
        if (subscriptionState.value is PaymentFailed ||
            subscriptionState.value is OnHold && !isPaymentIssueDismissed.value
        ) {
            viewModel.trackUpdatePaymentShown()
            viewModel.setPaymentDialogShown(true)
            viewModel.showDialog(
                DialogState(
                    true,
                    DialogType.FAILED_PAYMENT_UPDATE,
                    onPositiveAction = {
                        viewModel.setPaymentUpdateOpened(true)
                        openPaymentUpdate(context, appUtils.getPackageName(), viewModel.subscriptionId())
                    },
                    onDismissAction = { viewModel.dismissDialog() }
                )
            )
        }
        // This check runs after the payment check and independently of it, so it can also call
        // showDialog during the same run.
        if (subscriptionState.value is NoPaidSubscription) {
            viewModel.trackRenewShown(subscriptionState.value)
            viewModel.showDialog(
                DialogState(
                    true,
                    DialogType.NO_PAID_SUBSCRIPTION,
                    onPositiveAction = {
                        viewModel.dismissDialog()
                        viewModel.trackUpgradePopupContinue("empty_subscription")
                        openSubscriptionPlans(
                            cancelFlowNavigator, cancelFlowRouteProvider, PlansSource.DIALOG, context
                        )
                    },
                    onDismissAction = {
                        viewModel.trackUpgradePopupClosed("empty_subscription")
                        viewModel.dismissDialog()
                    }
                )
            )
        }
        // The grace-period dialog is built only for GracePeriod and only when it has not been
        // shown yet. Its flag is not a key of this effect; it is read each time the effect reruns
        // because of the subscription or dismissal keys.
        if (subscriptionState.value !is GracePeriod) return@LaunchedEffect
        if (isGracePeriodDialogShown.value) return@LaunchedEffect
        val actions = mapOf(
            "close" to { viewModel.dismissDialog() },
            "contact support" to {
                viewModel.trackContactSupportClicked()
                // With no network, only a snackbar appears. With a network, the support chat needs
                // an activity. Without one, a feedback email is composed, and -1 stands in as the
                // id when no user is loaded.
                if (!networkUtils.isOnline()) {
                    val text = context.getString(R.string.no_internet_connection)
                    viewModel.showSnackbar(SnackbarState(true, text))
                } else {
                    val supportActivity = context.findActivity()
                    if (supportActivity != null) {
                        viewModel.openSupportChat(supportActivity)
                    } else {
                        sendFeedbackEmail(
                            context,
                            deviceUtils.deviceName(),
                            user.value?.id ?: -1L,
                            R.string.contact_support
                        )
                    }
                }
            },
            "update payment" to {
                viewModel.trackUpdatePaymentClicked()
                viewModel.setPaymentUpdateOpened(true)
                openPaymentUpdate(context, appUtils.getPackageName(), viewModel.subscriptionId())
            }
        )
        // The dialog is marked as shown and the subscription is refreshed before the dialog is
        // shown. The DialogState receives only the action map, keyed by the names the dialog
        // reports.
        viewModel.onGracePeriodDialogShown()
        viewModel.refreshSubscription()
        viewModel.showDialog(DialogState(true, DialogType.FAILED_PAYMENT_GRACE_PERIOD, actionsMap = actions))
    }

    val permissionResult = vpnViewModel.permissionResult().collectAsStateWithLifecycle()
    // A retry happens when the first part of the permission result is false or null and its second
    // part is true.
    if (permissionResult.value?.first == false || permissionResult.value?.first == null) {
        if (permissionResult.value?.second == true) {
            vpnViewModel.retryConnect()
        }
    }

    // A stored location is connected to only while no connection is in progress. Several
    // recompositions can launch here at once, but the mutex makes them take turns.
    val pendingLocation = vpnViewModel.pendingLocation().collectAsStateWithLifecycle().value
    if (isConnectionLocked.value == false) {
        if (pendingLocation != null) {
            coroutineScope.launch {
                connectMutex.value.withLock {
                    // Taken once: a holder that finds the request cleared by the one before does nothing.
                    if (!vpnViewModel.hasPendingLocation()) return@withLock
                    connectToLocation(
                        pendingLocation, networkUtils, vpnViewModel, viewModel, vpnPermissionLauncher,
                        cancelFlowNavigator, subscriptionState.value, cancelFlowRouteProvider,
                        context, webViewNavigationApi
                    )
                    // The request is cleared after connectToLocation returns, inside the lock, so
                    // the next holder's check at 337 sees that it is gone.
                    vpnViewModel.clearPendingLocation()
                }
            }
        }
    }

    // LaunchedEffect(Unit) runs once each time MainScreen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.trackMainScreenShown()
    }
    // The subscription's state selects the banners and dialogs, and whether a connect is allowed.
    LaunchedEffect(Unit) {
        viewModel.observeSubscriptionState()
    }

    // This starts from the lifecycle's state at first composition. It is handed to handleLifecycle
    // and is also a key of the startup effect at 521.
    val lifecycleState = remember { mutableStateOf(lifecycle.currentState) }
    // The effect is keyed on the lifecycle, so it is disposed and set up again if the owner
    // changes. Because handleLifecycle is the last expression, it must return the
    // DisposableEffectResult, built from the scope passed as this.
    DisposableEffect(lifecycle) {
        handleLifecycle(
            lifecycle, vpnViewModel, lifecycleScope, viewModel, deviceUtils, context,
            lifecycleState, resumeState, this
        )
    }

    // The system bar colour is set again on every composition from the locals' resource.
    rememberSystemBarsController().setSystemBarsColor(colorResource(appLocals.systemBarsColor()))

    // Composition-body checks like these act again on each recomposition while their flag stays
    // true.
    // The upgrade banner's events open the plans.
    LaunchedEffect(Unit) {
        viewModel.expiredBannerFlow.collect { open ->
            if (open) openSubscriptionPlans(cancelFlowNavigator, cancelFlowRouteProvider, PlansSource.BANNER, context)
        }
    }
    // The upgrade entry of an account out of slots asks for the out-of-slots dialog.
    LaunchedEffect(Unit) {
        viewModel.interactionFlow.collect { show ->
            if (show) showOutOfSlotsDialog(viewModel, cancelFlowNavigator, cancelFlowRouteProvider, context, networkUtils, webViewNavigationApi)
        }
    }
    UpdateSnackbar(message.value, viewModel)

    // Requests forwarded from other activities through the launching intent.
    LaunchedEffect(Unit) {
        // A request stored in the launching intent is consumed by overwriting the extra with an
        // empty string, so a later run of this effect with the same intent finds no match. The
        // start-vpn request is cleared before it is acted on; the permission request is cleared
        // after processConnectRequest returns.
        val intentActivity = context.findActivity()
        val intent = intentActivity?.intent
        val request = intent?.getStringExtra("request-from-activity")
        if (request == "request-start-vpn") {
            intent?.putExtra("request-from-activity", "")
            // With consent already granted, the connect starts directly. Otherwise the consent
            // screen is launched, and its result comes back through the launcher at 131.
            if (hasVpnPermission(context)) {
                vpnViewModel.tryConnect()
            } else {
                requestVpnPermission(viewModel, context, vpnPermissionLauncher)
            }
        }
        if (request == "request-vpn-permission") {
            // The battery prompt is flagged as pending before the connect flow runs, and only
            // while the app is not exempt from battery optimizations.
            if (!deviceUtils.isIgnoringBatteryOptimizations(context)) {
                viewModel.setBatteryPromptPending(true)
            }
            processConnectRequest(
                networkUtils, viewModel, vpnViewModel, analyticsApi, subscriptionState.value,
                cancelFlowNavigator, localAccountSource, cancelFlowRouteProvider,
                vpnPermissionLauncher, false, context, webViewNavigationApi
            )
            intent?.putExtra("request-from-activity", "")
        }
        if (request == "battery-optimization-request") {
            intent?.putExtra("request-from-activity", "")
            viewModel.onBatteryOptimizationRequested()
            deviceUtils.openBatterySettings(context)
        }
    }

    // These are the same three requests as the intent path, delivered through the view model's map
    // and keyed by the same extra name. A value that matches none of the branches is left in place
    // and is not cleared.
    LaunchedEffect(activityRequests.value) {
        if (activityRequests.value.isNotEmpty()) {
            val request = activityRequests.value["request-from-activity"]
            if (request != null) {
                when (request) {
                    "request-start-vpn" -> {
                        // For a start request the map entry is cleared after tryConnect. The other
                        // two branches clear it before acting.
                        vpnViewModel.tryConnect()
                        viewModel.clearActivityRequest()
                    }

                    "battery-optimization-request" -> {
                        viewModel.clearActivityRequest()
                        viewModel.onBatteryOptimizationRequested()
                        deviceUtils.openBatterySettings(context)
                    }

                    "request-vpn-permission" -> {
                        viewModel.clearActivityRequest()
                        processConnectRequest(
                            networkUtils, viewModel, vpnViewModel, analyticsApi,
                            subscriptionState.value, cancelFlowNavigator, localAccountSource,
                            cancelFlowRouteProvider, vpnPermissionLauncher, false, context, webViewNavigationApi
                        )
                    }
                }
            }
        }
    }

    LaunchedEffect(vpnPermissionDenied.value) {
        // The condition holds only when the denial flag is true. The flag is cleared right after
        // tracking, so one denial is tracked once.
        if (vpnPermissionDenied.value != null && vpnPermissionDenied.value != false) {
            viewModel.trackVpnPopupPressed(false)
            vpnViewModel.clearVpnPermissionDenied()
        }
    }

    // The NPS banner state selects either the removal dialog or the dislike sheet, and any other
    // state leaves the screen as it is.
    LaunchedEffect(npsState.value) {
        when (npsState.value) {
            NpsBannerState.REMOVE_NPS_1 -> viewModel.showDialog(
                DialogState(
                    true,
                    DialogType.REMOVE_NPS_NOTIFICATION,
                    actionsMap = mapOf(
                        "close" to {
                            viewModel.dismissDialog()
                            viewModel.clearPopupState()
                        },
                        "done" to {
                            viewModel.dismissDialog()
                            viewModel.clearPopupState()
                        },
                        "dont show again" to {
                            viewModel.dismissDialog()
                            viewModel.clearPopupState()
                            viewModel.saveNpsState(NpsState.TODAY)
                        },
                        "never show" to { viewModel.saveNpsState(NpsState.NEVER) }
                    )
                )
            )

            NpsBannerState.DISLIKE -> viewModel.showSheet(
                BottomDialogState(
                    true,
                    DialogType.NPS_DISLIKE,
                    actionsMap = mapOf(
                        "close" to {
                            viewModel.resetSheet()
                            viewModel.clearPopupState()
                        }
                    ),
                    actionsMapWithParameters = mapOf(
                        "option clicked" to { value: Any? -> viewModel.trackIssueClicked(value.toString()) },
                        "submit clicked" to { value: Any? ->
                            viewModel.resetSheet()
                            viewModel.showNpsResponse()
                            try {
                                val pair = value as Pair<*, *>
                                viewModel.trackSubmitClicked(pair.first.toString(), pair.second.toString())
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            }
                        }
                    )
                )
            )

            else -> Unit
        }
    }

    val shouldOfferAnnualSwitch = viewModel.shouldOfferAnnualSwitch().collectAsStateWithLifecycle()
    val isAnnualSwitchDismissed = viewModel.isAnnualSwitchDismissed().collectAsStateWithLifecycle()
    // This reads a flag from the current back-stack entry's saved state, defaulting to false. It
    // becomes null when there is no controller or entry, and the check at 514 then blocks the
    // switch screen.
    val backFromSwitchToAnnual = cancelFlowNavigator.navController?.currentBackStackEntry?.savedStateHandle
        ?.getStateFlow("back from switch to annual", false)
        ?.collectAsStateWithLifecycle()
        ?.value
    val onAnnualPlanClick = remember { { handleAnnualPlanClick(cancelFlowNavigator, cancelFlowRouteProvider) } }

    LaunchedEffect(shouldOfferAnnualSwitch.value, backFromSwitchToAnnual, isAnnualSwitchDismissed.value) {
        if (shouldOfferAnnualSwitch.value && backFromSwitchToAnnual == false && !isAnnualSwitchDismissed.value) {
            // If any key changes during this 200 ms wait, the effect is cancelled and restarted,
            // so the navigation below does not happen.
            delay(200L)
            cancelFlowNavigator.navigate(cancelFlowRouteProvider.switchToAnnualNavType().route())
        }
    }

    // Startup timings are recorded once the main content is ready.
    LaunchedEffect(ipAddress.value, statusState, locationCardState, lifecycleState.value) {
        // This waits until the IP address, a non-empty status title and a location are all
        // present.
        if (ipAddress.value != null && statusState.title.isNotEmpty() && locationCardState.location != null) {
            if (lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)) {
                // A stored non-zero millisecond value is turned into seconds and passed to
                // setBrightness, then reset to zero so it is used once. For example, 2,500 ms
                // elapsed gives 2.5f.
                if (AppFlags.getLastAdShownMillis() != 0L) {
                    AppFlags.setBrightness((System.currentTimeMillis() - AppFlags.getLastAdShownMillis()) / 1000.0f)
                    AppFlags.setLastAdShownMillis(0L)
                }
                // Each of these two flags records its timestamp only the first time it is set.
                if (!AppFlags.getTrialActive()) {
                    AppFlags.setTrialActive(true)
                    AppFlags.setLastSyncMillis(System.currentTimeMillis())
                }
                if (!AppFlags.getPremiumActive()) {
                    AppFlags.setPremiumActive(true)
                    AppFlags.setSessionStartMillis(System.currentTimeMillis())
                }
            }
            // Once the flag is set, the fully-drawn report is skipped on later runs, except in the
            // productionWithDebugPanel flavor.
            if (AppFlags.getAdsHidden() && !isFlavor("productionWithDebugPanel")) {
                return@LaunchedEffect
            }
            activity?.reportFullyDrawn()
            AppFlags.setAdsHidden(true)
        }
    }

    val batteryCheckRequest = vpnViewModel.batteryCheckRequest()
    // The request is cleared first, so each value triggers at most one check. The check runs only
    // on API 31 (S) and above while the app is not exempt from battery optimizations. It runs on
    // the IO dispatcher in the composition scope, so leaving the screen cancels it.
    LaunchedEffect(batteryCheckRequest.value) {
        if (batteryCheckRequest.value != null) {
            vpnViewModel.clearBatteryCheckRequest()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !deviceUtils.isIgnoringBatteryOptimizations(context)) {
                coroutineScope.launch(Dispatchers.IO) {
                    checkBatteryOptimization(viewModel, context, deviceUtils)
                }
            }
        }
    }

    // The dialog, the sheet and the loader are redrawn on every composition from the view model's
    // state, and the loader appears only while progress is set.
    AppDialog(dialogState.value)
    showBottomSheetDialog(bottomDialogState.value)
    if (isLoading.value) {
        FullScreenLoader()
    }

    // A missing IP address is passed as an empty string. The same upgrade handler fills both of
    // the last two callback slots. The trailing lambda supplies the banner-ad slot, which shares
    // the listener from 193.
    MainScreenContent(
        appLocals,
        isRestricted.value,
        statusState,
        locationCardState,
        interactionSource,
        subscriptionState.value,
        ipAddress.value ?: "",
        shouldOfferAnnualSwitch.value,
        null,
        isFirstConnection.value,
        npsState.value,
        progress.value,
        onAnnualPlanClick,
        onConnectClick,
        onQuickConnectClick,
        onCancelConnectionClick,
        onLocationPickerClick,
        onSplitTunnelingClick,
        onSupportClick,
        onLocationItemClick,
        onFavoriteClick,
        onConnectionSwitchChange,
        onShareClick,
        onUpgradeClick,
        onUpgradeClick
    ) {
        BannerAd(adProvider, adListener)
    }
    // Alongside the UpdateSnackbar call at 381, this draws the notification snackbar whenever the
    // message state is marked to show.
    if (message.value.show) {
        NotificationSnackbar(message.value.message, appLocals)
    }
}
