/*
 * Builds parts of the main VPN screen in Jetpack Compose and holds the handlers its controls call.
 * The parts are an offer plate with a countdown, an ad-blocking switch row, list item rows, an NPS
 * banner and a snackbar. A lifecycle observer refreshes MainViewModel, PaywallViewModel and
 * VpnViewModel on start and resume, and stops the view model loop on stop. Click handlers either
 * record the click on MainViewModel and then open a paywall, web view or connecting route, or show
 * a DialogState whose action lambdas call the other handlers here. MainViewModel shows each dialog
 * through showDialog and closes it through dismissDialog. Small helpers read or cast the value of
 * Compose state holders.
 */
package com.main.presentation

import app.analytics.events.BatteryOptimizationAnalytics
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import app.device2.DeviceUtils
import app.dialog.DialogState
import app.dialog.DialogType
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.paddingExtraSmall
import app.theme4.Dimens.paddingMedium
import app.theme4.Dimens.paddingSmall
import app.theme4.Dimens.plateTopOffset
import kotlinx.coroutines.launch
import modifiers.gradientBackground
import app.paywall.PaywallViewModel
import com.ralvidor.connect.R
import theme.AppTheme
import app.constants.DefaultDialogModifier
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.TimerText
import app.vpn.di.VpnViewModel
import app.location2.Location2
import app.location2.LocationSettings
import app.navigation2.CancelFlowNavigator
import app.navigation2.navigate
import app.clock.TimeFormatter
import app.task.LocalAccountSource
import app.foreground.AppUtils
import auth2.Code
import app.network.NetworkUtils
import app.autoconnect.AutoConnectGateway
import app.resources.ResourceProvider
import oz.CancelFlowRouteProvider
import app.ads.AdCallback
import app.ads.AdProvider
import analytics.AnalyticsApi
import unnamed.ConnectionState
import webview.api.SupportDialogArgs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import app.effects.ScreenEffects
import com.user.api.UserV2
import account.AccountRepository
import adblock.AdBlockController
import analytics.Analytics
import androidx.compose.foundation.layout.t_2
import app.res.ResourceIds
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import app.theme4.SnackbarState
import c1.r1_2
import config.useAlternativeStrings
import connection.ConnectionRouteFactory
import f1.c4_2
import f1.g4_2
import home.HomeRouteFactory
import layout.j0_2
import layout.k0_2
import layout.l0_2
import navigation.AppNavigator
import navigation.navigate
import network.NetworkChecker
import paywall.PaywallLauncher
import app.navigation2.RouteFactory
import subscription.Active
import subscription.Canceled
import subscription.Empty
import subscription.NoSubscription
import subscription.SubscriptionEnded
import subscription.SubscriptionState
import subscription.Trial
import subscription.TrialEnded
import subscription.TrialExpired
import themes.AccentAppTheme
import themes.DefaultAppTheme
import analytics.AnalyticsProvider
import coroutine.request.BannerState
import coroutine.request.themeColor
import vpn.VpnConnectionManager
import material.v0_2
import z1.o1_2
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import app.dialog.BottomDialogState
import images.resolveImageUri
import palette.AlternateTheme
import unnamed.captionMediumLText
import unnamed.titleSemiBoldText
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOut
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import app.ui.interactive.NpsBanner
import app.ui.interactive.NpsBannerState
import app.ui.interactive.NotificationSnackbar
import app.theme4.Dimens.horizontalPadding
import app.theme4.Dimens.verticalPadding
import app.navigation2.FeatureNavigator
import androidx.compose.foundation.layout.fillMaxSize
import android.app.Activity

/**
 * Records a "bad" feedback value and then submits it. setFeedback must run first, so that
 * submitFeedback runs after the value has been set rather than before.
 */
private fun reportBadInput(mainViewModel: MainViewModel) {
	mainViewModel.setFeedback("bad")
	mainViewModel.submitFeedback()
}

private fun ignoreFlag(flag: Boolean) = Unit

private fun readFlag(state: State<Boolean>): Boolean = state.value

private fun noop() = Unit

private fun readLongState(state: State<Long?>): Long? = state.value

/**
 * Reads the lifecycle state that writeLifecycleState last stored.
 */
private fun readLifecycleState(state: MutableState<Lifecycle.State>): Lifecycle.State = state.value

/**
 * handleLifecycleEvent uses this to publish the lifecycle's current state. Writing a MutableState
 * makes any composable that reads it recompose with the new value.
 */
private fun writeLifecycleState(state: MutableState<Lifecycle.State>, value: Lifecycle.State) {
	state.value = value
}

/**
 * Draws a rounded plate holding the limited-time-offer text and a timer, with a gradient badge
 * laid over its top edge. time is shown as given, and "00:00" is used when no value is passed.
 * Both text colours come from theme.textColor.
 */
@Composable
fun drawOfferPlate(
	theme: AppTheme = DefaultDialogModifier(),
	time: String = "00:00",
	modifier: Modifier = Modifier
) {
	// The plate and the badge are both aligned TopCenter in this Box. The plate is pushed down by
	// plateTopOffset, so the badge, which is drawn after it and therefore on top, overlaps the
	// plate's upper edge.
	Box(
		modifier = modifier.fillMaxWidth(),
		contentAlignment = Alignment.TopCenter
	) {
		Column(horizontalAlignment = Alignment.CenterHorizontally) {
			// The plate colour depends only on the theme's runtime type. DefaultDialogModifier
			// gets offer_plate_default, and every other AppTheme gets offer_plate.
			val backgroundColor = if (theme is DefaultDialogModifier) {
				colorResource(R.color.offer_plate_default)
			} else {
				colorResource(R.color.offer_plate)
			}
			// Modifier order matters here. The top offset is applied before the background, so
			// that gap stays uncoloured. The paddingMedium and paddingSmall that follow the
			// background sit inside the coloured area, which gives paddingMedium plus paddingSmall
			// horizontally and paddingMedium vertically.
			Row(
				modifier = Modifier
					.padding(top = plateTopOffset)
					.background(
						color = backgroundColor,
						shape = RoundedCornerShape(cornerRadius)
					)
					.padding(paddingMedium)
					.padding(horizontal = paddingSmall),
				verticalAlignment = Alignment.CenterVertically
			) {
				// weight(1f) lets the label take all the width the timer does not need, which
				// pushes the timer to the end of the row.
				BodyText(
					text = stringResource(R.string.limited_time_offer),
					color = colorResource(theme.textColor),
					modifier = Modifier
						.weight(1f)
						.padding(end = paddingSmall)
				)
				TimerText(
					text = time,
					color = colorResource(theme.textColor)
				)
			}
		}
		// Badge drawn over the top edge of the plate
		CaptionText(
			text = stringResource(R.string.limited_time_offer_badge),
			color = Color.White,
			modifier = Modifier
				.gradientBackground(theme.badgeBackground, RoundedCornerShape(cornerRadius))
				.padding(horizontal = paddingMedium, vertical = paddingExtraSmall)
		)
	}
}

/**
 * Composes the offer plate only while isVisible is true, and makes it clickable without any press
 * indication.
 */
@Composable
private fun drawOptionalOfferPlate(
	modifier: Modifier,
	isVisible: Boolean,
	theme: AppTheme,
	time: String,
	onClick: () -> Unit
) {
	if (isVisible) {
		// remember sits inside the if, so the interaction source exists only while the plate is
		// visible. Hiding the plate and showing it again creates a new source.
		val interactionSource = remember { MutableInteractionSource() }
		drawOfferPlate(
			theme = theme,
			time = time,
			modifier = Modifier.clickable(
				interactionSource = interactionSource,
				indication = null,
				onClick = onClick
			)
		)
	}
}

/**
 * Registers one LifecycleEventObserver that forwards every event, with all the dependencies, to
 * handleLifecycleEvent. The returned onDispose removes the observer again. Without that removal,
 * the observer would keep receiving events and keep the view models and the context reachable
 * after the effect leaves composition.
 */
private fun DisposableEffectScope.observeLifecycle(
	lifecycle: Lifecycle,
	paywallViewModel: PaywallViewModel,
	vpnViewModel: VpnViewModel,
	scope: LifecycleCoroutineScope,
	mainViewModel: MainViewModel,
	deviceUtils: DeviceUtils,
	context: Context,
	lifecycleState: MutableState<Lifecycle.State>,
	shouldCheckPermission: State<Boolean>
): DisposableEffectResult {
	val observer = LifecycleEventObserver { _, event ->
		handleLifecycleEvent(
			lifecycle,
			paywallViewModel,
			vpnViewModel,
			scope,
			mainViewModel,
			deviceUtils,
			context,
			lifecycleState,
			shouldCheckPermission,
			event
		)
	}
	// The observer is added only once the effect runs. Events that happened before that moment are
	// not replayed by this code.
	lifecycle.addObserver(observer)
	return onDispose {
		lifecycle.removeObserver(observer)
	}
}

/**
 * Keeps lifecycleState in step with the lifecycle and starts the work for three events. ON_START
 * refreshes purchase and VPN data and may show a payment-update dialog. ON_RESUME refreshes status
 * and rechecks the permission. ON_STOP calls stopLoop. Every other event only updates
 * lifecycleState.
 */
private fun handleLifecycleEvent(
	lifecycle: Lifecycle,
	paywallViewModel: PaywallViewModel,
	vpnViewModel: VpnViewModel,
	scope: LifecycleCoroutineScope,
	mainViewModel: MainViewModel,
	deviceUtils: DeviceUtils,
	context: Context,
	lifecycleState: MutableState<Lifecycle.State>,
	shouldCheckPermission: State<Boolean>,
	event: Lifecycle.Event
) {
	// The state is written before the when, so every event updates lifecycleState, including those
	// the else branch ignores. It stores lifecycle.currentState rather than the state that event
	// implies.
	writeLifecycleState(lifecycleState, lifecycle.currentState)

	when (event) {
		Lifecycle.Event.ON_START -> {
			// The purchase cache is cleared and VPN data reloaded on each start, before the
			// connected check below, so these run whether or not the device is connected.
			paywallViewModel.clearPurchaseCache()
			vpnViewModel.miscService()
			vpnViewModel.loadData()

			// logAppIsOpened runs in a coroutine on the lifecycle scope, so the rest of ON_START
			// does not wait for it. It is cancelled together with that scope.
			scope.launch {
				mainViewModel.logAppIsOpened()
			}

			// The loading flag and the banner handling below happen only when getIsConnected
			// returns true.
			if (mainViewModel.getIsConnected()) {
				mainViewModel.setIsLoading(false)
				val id = paywallViewModel.sessionId()
				val name = paywallViewModel.sessionName()
				// Both session values must be non-null and non-empty. For example, an id of "a"
				// with a name of "" skips the success dialog and falls through to closeBanner.
				if (!id.isNullOrEmpty() && !name.isNullOrEmpty()) {
					mainViewModel.onPaymentUpdateSuccess()
					// In the success case the banner is not closed right away. ruleAccepted closes
					// it once the user accepts the SUCCESSFUL_PAYMENT_UPDATE dialog.
					mainViewModel.showDialog(
						DialogState(
							showDialog = true,
							dialogType = DialogType.SUCCESSFUL_PAYMENT_UPDATE,
							ruleAccepted = { mainViewModel.closeBanner() }
						)
					)
					// The return skips the direct closeBanner below, so the banner stays open
					// until the dialog callback runs.
					return
				}
				mainViewModel.closeBanner()
			}
		}

		// Each resume restarts status observation and refreshes the update check, device info and
		// scanner states, in this order.
		Lifecycle.Event.ON_RESUME -> {
			mainViewModel.observeStatusUpdates()
			mainViewModel.updateCheck()
			mainViewModel.updateUserDeviceInfo()
			mainViewModel.getScannerStates()

			// The permission check runs only while shouldCheckPermission holds true. Otherwise the
			// click-permission flag is left unchanged.
			if (shouldCheckPermission.value) {
				// The flag is cleared first and then set from the check's result. If
				// isNeedToRequestScannerPermission returns false, the flag ends up true. If it
				// returns true, the flag ends up false.
				mainViewModel.setIntentClickVpnPermission(false)
				val granted = deviceUtils.isNeedToRequestScannerPermission(context)
				if (!granted) {
					mainViewModel.setIntentClickVpnPermission(true)
				} else {
					mainViewModel.setIntentClickVpnPermission(false)
				}
				// The analytics call gets the same raw Boolean that decided the flag.
				BatteryOptimizationAnalytics.trackBatteryOptimization(granted)
			}
		}

		// Each stop calls stopLoop. ON_CREATE, ON_PAUSE, ON_DESTROY and ON_ANY fall into the empty
		// else branch.
		Lifecycle.Event.ON_STOP -> {
			mainViewModel.stopLoop()
		}

		else -> {
		}
	}
}


/**
 * Casts the state's value to Boolean. The value must be a non-null Boolean, and anything else
 * makes the cast throw ClassCastException. The other unwrap helpers below follow the same rule for
 * their own target type.
 */
private fun unwrapBooleanState(state: State<*>): Boolean =
    state.value as Boolean

/**
 * Builds a Koin ParametersHolder that holds the single string "MainScreen".
 */
private fun createMainScreenKey(): ParametersHolder =
    parametersOf("MainScreen")

private fun unwrapStringState(state: State<*>): String =
    state.value as String

private fun unwrapTypedState(state: State<*>): Code =
    state.value as Code

private fun unwrapBooleanFlag(state: State<*>): Boolean =
    state.value as Boolean

/**
 * A nullable cast, so a null value passes through as null. A non-Boolean value still throws.
 */
private fun unwrapNullableBoolean(state: State<*>): Boolean? =
    state.value as Boolean?

private fun unwrapBooleanToggle(state: State<*>): Boolean =
    state.value as Boolean

private fun unwrapNullableFlag(state: State<*>): Boolean? =
    state.value as Boolean?

private fun navigateToRoute(
    navigator: CancelFlowNavigator,
    routeProvider: CancelFlowRouteProvider,
) {
    // Navigates to whatever route the provider reports as current at the moment of the call, not
    // to one fixed when the screen was built.
    navigator.navigate(
        routeProvider.currentRoute().route()
    )
}

private fun unwrapMapState(state: State<*>): Map<*, *> =
    state.value as Map<*, *>

private fun launchScreenJob(
    scope: LifecycleCoroutineScope,
    navigator: CancelFlowNavigator,
    screenEffects: ScreenEffects,
    mainViewModel: MainViewModel,
) {
    // Both calls run one after the other in a single coroutine, so sendEvent starts only after
    // navigate has returned. The job is cancelled together with the lifecycle scope.
    scope.launch {
        navigator.navigate()
        screenEffects.sendEvent(mainViewModel)
    }
}

private fun unwrapBooleanValue(state: State<*>): Boolean =
    state.value as Boolean

private fun unwrapBooleanOption(state: State<*>): Boolean =
    state.value as Boolean

private fun unwrapBooleanSetting(state: State<*>): Boolean =
    state.value as Boolean

private fun unwrapNullableToggle(state: State<*>): Boolean? =
    state.value as Boolean?

private fun unwrapUserState(state: State<*>): UserV2 =
    state.value as UserV2

/**
 * Lets the AdProvider draw its content with the given modifier and callback. Nothing is drawn by
 * this function itself.
 */
@Composable
private fun renderContentSlot(
    adProvider: AdProvider,
    adCallback: AdCallback,
    modifier: Modifier,
) {
    adProvider.show(modifier, adCallback)
}

private fun unwrapStringValue(state: State<*>): String =
    state.value as String

/**
 * Passes every dependency unchanged to MainScreen under the same parameter names.
 */
@Composable
private fun renderMainScreen(
    mainViewModel: MainViewModel,
    paywallViewModel: PaywallViewModel,
    vpnViewModel: VpnViewModel,
    networkUtils: NetworkUtils,
    analyticsApi: AnalyticsApi,
    deviceUtils: DeviceUtils,
    timeFormatter: TimeFormatter,
    localAccountSource: LocalAccountSource,
    supportDialogArgs: SupportDialogArgs,
    navigator: CancelFlowNavigator,
    autoConnectGateway: AutoConnectGateway,
    routeProvider: CancelFlowRouteProvider,
    resourceProvider: ResourceProvider,
    locationSettings: LocationSettings,
    appUtils: AppUtils,
    adProvider: AdProvider,
    screenEffects: ScreenEffects,
) {
    MainScreen(
        mainViewModel = mainViewModel,
        paywallViewModel = paywallViewModel,
        vpnViewModel = vpnViewModel,
        networkUtils = networkUtils,
        analyticsApi = analyticsApi,
        deviceUtils = deviceUtils,
        timeFormatter = timeFormatter,
        localAccountSource = localAccountSource,
        supportDialogArgs = supportDialogArgs,
        navigator = navigator,
        autoConnectGateway = autoConnectGateway,
        routeProvider = routeProvider,
        resourceProvider = resourceProvider,
        locationSettings = locationSettings,
        appUtils = appUtils,
        adProvider = adProvider,
        screenEffects = screenEffects,
    )
}

/**
 * Same cast rule as the other unwrap helpers. A value of a different type, or null, throws.
 */
private fun unwrapDataState(state: State<*>): Location2 =
    state.value as Location2

private fun unwrapDetailState(state: State<*>): ConnectionState =
    state.value as ConnectionState

private fun unwrapItemState(state: State<*>): DialogState =
    state.value as DialogState


/**
 * Records the protocol click before deciding where to go. Freemium users get the paywall with the
 * FREEMIUM_PROTOCOL placement. Everyone else is sent to the home route for the "MAIN" tab.
 */
private fun onProtocolClick(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    homeRouteFactory: HomeRouteFactory,
    freemiumState: c4_2<Boolean>
) {
    viewModel.onProtocolClicked()
    if (isFreemium(freemiumState)) {
        openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.FREEMIUM_PROTOCOL, context)
    } else {
        navigator.navigate(homeRouteFactory.forTab("MAIN").route())
    }
}

/**
 * Records the click, then opens the web page in a web view that has a toolbar. The page's title
 * and URL both come from string resources.
 */
private fun onWebPageClick(
    viewModel: MainViewModel,
    networkChecker: NetworkChecker,
    context: Context,
    navigator: AppNavigator,
    routeFactory: RouteFactory
) {
    viewModel.onWebPageClicked()
    // Without a network, the user gets a no_internet snackbar and the function returns before
    // navigating. The click has already been recorded by then.
    if (!networkChecker.isNetworkAvailable()) {
        val message = context.getString(ResourceIds.no_internet)
        viewModel.showSnackbar(SnackbarState(true, message))
        return
    }
    val title = context.getString(ResourceIds.web_page_title)
    val url = context.getString(ResourceIds.web_page_url)
    navigator.navigate(routeFactory.webView(title, url, withToolbar = true).route())
}

/**
 * Handles the connect button. It records the click, ignores the press while a connection is in
 * progress, lets canStartConnection veto it, and otherwise navigates to the connecting screen.
 */
private fun onConnectClick(
    viewModel: MainViewModel,
    analytics: Analytics,
    navigator: AppNavigator,
    accountRepository: AccountRepository,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    connectionRouteFactory: ConnectionRouteFactory,
    connectionState: c4_2<ConnectionState>,
    subscriptionState: c4_2<SubscriptionState>,
    freemiumState: c4_2<Boolean>
) {
    viewModel.onConnectClicked()
    // While the state is CONNECTING, the function returns before the gate and navigation, so
    // repeated taps do not push the connecting screen again.
    if (currentConnectionState(connectionState) == ConnectionState.CONNECTING) {
        return
    }
    // canStartConnection gets the subscription and freemium state along with the navigation and
    // paywall dependencies. When it returns false, the function returns without navigating.
    if (!canStartConnection(
            currentSubscriptionState(subscriptionState),
            analytics,
            viewModel,
            navigator,
            accountRepository,
            routeFactory,
            paywallLauncher,
            context,
            isFreemium(freemiumState)
        )
    ) {
        return
    }
    navigator.navigate(connectionRouteFactory.connectingScreen().route())
}

/**
 * Sends the analytics event only when the live subscription state is a Trial, to both AMPLITUDE
 * and FIREBASE. The view model, however, gets the state passed in as state, which may differ from
 * the live one.
 */
private fun onSubscriptionBannerClick(
    analytics: Analytics,
    viewModel: MainViewModel,
    subscriptionState: c4_2<SubscriptionState>,
    state: SubscriptionState
) {
    if (currentSubscriptionState(subscriptionState) is Trial) {
        analytics.tracker.logEvent(
            "click_get_more_button_banner",
            arrayOf(AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE)
        )
    }
    viewModel.onSubscriptionBannerClicked(state)
}

/**
 * Maps the subscription state shown on the banner to a tracking label. For example, Empty and
 * NoSubscription both map to "empty_subscription", and TrialEnded and TrialExpired both map to
 * "trial_end". Active calls its own view model method instead of a label, and any other state
 * tracks nothing.
 */
private fun onSubscriptionBannerShown(viewModel: MainViewModel, state: SubscriptionState) {
    when (state) {
        is Trial -> viewModel.trackSubscriptionBanner("trial")
        is SubscriptionEnded -> viewModel.trackSubscriptionBanner("subscription_end")
        is Canceled -> viewModel.trackSubscriptionBanner("canceled")
        is Empty, is NoSubscription -> viewModel.trackSubscriptionBanner("empty_subscription")
        is TrialEnded, is TrialExpired -> viewModel.trackSubscriptionBanner("trial_end")
        is Active -> viewModel.onActiveSubscriptionBannerShown()
        else -> {}
    }
}

/**
 * Handles the ad-block switch. Freemium users go to the paywall. With no VPN running, switching
 * off applies at once and switching on asks to start the VPN. With the VPN connected, connecting
 * or configuring, either direction asks to reconnect first.
 */
private fun onAdBlockCheckedChange(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    adBlockController: AdBlockController,
    freemiumState: c4_2<Boolean>,
    connectionState: c4_2<ConnectionState>,
    lifecycle: androidx.lifecycle.n_2,
    networkChecker: NetworkChecker,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    accountRepository: AccountRepository,
    permissionLauncher: e.i_2,
    subscriptionState: c4_2<SubscriptionState>,
    enabled: Boolean
) {
    // The toggle is recorded even when the steps below end up not applying it, such as in the
    // freemium case.
    viewModel.onAdBlockToggled(enabled)
    if (isFreemium(freemiumState)) {
        // A freemium user gets the AD_BLOCKER_MAIN paywall and the setting is not changed.
        openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.AD_BLOCKER_MAIN, context)
        return
    }
    // The dialogs below are chosen from the connection state. Any state other than CONNECTED,
    // CONNECTING or CONFIGURATION counts as having no VPN running.
    if (currentConnectionState(connectionState) != ConnectionState.CONNECTED &&
        currentConnectionState(connectionState) != ConnectionState.CONNECTING &&
        currentConnectionState(connectionState) != ConnectionState.CONFIGURATION
    ) {
        // Switching off needs no VPN, so it is tracked as "off" and applied immediately.
        if (!enabled) {
            viewModel.trackAdBlockSwitch("off")
            adBlockController.setAdBlockEnabled(false, true)
        } else {
            // Ad blocking needs an active VPN: offer to turn it on
            viewModel.onNeedVpnDialogShown()
            // The dialog's buttons are looked up by these label keys. Each key maps to one handler
            // here, and only "turn on vpn" leads on to starting the VPN.
            val actions = mapOf(
                "close" to { onNeedVpnDialogClose(viewModel) },
                "no thanks" to { onNeedVpnDialogDecline(viewModel) },
                "turn on vpn" to {
                    onNeedVpnDialogTurnOnVpn(
                        viewModel, lifecycle, adBlockController, networkChecker, vpnConnectionManager, analytics,
                        navigator, routeFactory, accountRepository, paywallLauncher, permissionLauncher, context,
                        subscriptionState
                    )
                }
            )
            viewModel.showDialog(DialogState(true, DialogType.ADBLOCK_NEED_VPN, actions = actions))
        }
    } else {
        // The running VPN has to reconnect to apply the change
        viewModel.onReconnectDialogShown()
        // The change is applied only from onConfirm. Dismissing the dialog leaves the ad-block
        // setting as it was.
        viewModel.showDialog(
            DialogState(
                true,
                DialogType.NEED_RECONNECT,
                onConfirm = { onReconnectConfirm(viewModel, enabled, adBlockController) },
                onDismiss = { onReconnectDismiss(viewModel) }
            )
        )
    }
}

/**
 * Tracks the switch as "on" or "off" to match enabled and then applies it. The dialog is dismissed
 * before the setting changes.
 */
private fun onReconnectConfirm(viewModel: MainViewModel, enabled: Boolean, adBlockController: AdBlockController) {
    viewModel.onReconnectConfirmed()
    viewModel.dismissDialog()
    viewModel.trackAdBlockSwitch(if (enabled) "on" else "off")
    adBlockController.setAdBlockEnabled(enabled, true)
}

/**
 * Records the refusal and closes the dialog without touching the ad-block setting.
 */
private fun onReconnectDismiss(viewModel: MainViewModel) {
    viewModel.onReconnectDismissed()
    viewModel.dismissDialog()
}

private fun onNeedVpnDialogClose(viewModel: MainViewModel) {
    viewModel.dismissDialog()
}

/**
 * Closes the dialog first and then records that the user declined.
 */
private fun onNeedVpnDialogDecline(viewModel: MainViewModel) {
    viewModel.dismissDialog()
    viewModel.onNeedVpnDeclined()
}

/**
 * Records the tap, then hands TurnOnVpnForAdBlockTask, built with the view model and the ad-block
 * controller, to k50.i_2.d. The lambda given to m passes its Throwable? on to
 * onTurnOnVpnTaskCompleted, along with the dependencies needed to start the VPN.
 */
private fun onNeedVpnDialogTurnOnVpn(
    viewModel: MainViewModel,
    lifecycle: androidx.lifecycle.n_2,
    adBlockController: AdBlockController,
    networkChecker: NetworkChecker,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    accountRepository: AccountRepository,
    paywallLauncher: PaywallLauncher,
    permissionLauncher: e.i_2,
    context: Context,
    subscriptionState: c4_2<SubscriptionState>
) {
    viewModel.onTurnOnVpnClicked()
    k50.i_2.d(
        androidx.lifecycle.u_2.a(lifecycle), null, null,
        TurnOnVpnForAdBlockTask(viewModel, adBlockController, null), 3, null
    ).m { error ->
        onTurnOnVpnTaskCompleted(
            networkChecker, viewModel, adBlockController, vpnConnectionManager, analytics, navigator,
            routeFactory, accountRepository, paywallLauncher, permissionLauncher, context, subscriptionState, error
        )
    }
}

/**
 * Asks requestVpnConfigAndStart to start the VPN using the current subscription state, passing
 * false for its flag. The need-VPN dialog is dismissed only after that call returns.
 */
private fun onTurnOnVpnTaskCompleted(
    networkChecker: NetworkChecker,
    viewModel: MainViewModel,
    adBlockController: AdBlockController,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    accountRepository: AccountRepository,
    paywallLauncher: PaywallLauncher,
    permissionLauncher: e.i_2,
    context: Context,
    subscriptionState: c4_2<SubscriptionState>,
    error: Throwable?
) {
    requestVpnConfigAndStart(
        networkChecker, viewModel, adBlockController, vpnConnectionManager, analytics,
        currentSubscriptionState(subscriptionState), navigator, routeFactory, accountRepository, paywallLauncher,
        permissionLauncher, false, context
    )
    viewModel.dismissDialog()
}

/**
 * Records the banner click and then opens the paywall with the FREEMIUM_BANNER placement.
 */
private fun onFreemiumBannerClick(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context
) {
    viewModel.onFreemiumBannerClicked()
    openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.FREEMIUM_BANNER, context)
}

/**
 * Shows the ad-block explanation in a snackbar. The text comes from adblock_info, or from
 * adblock_info_alt when useAlternativeStrings returns true.
 */
private fun showAdBlockInfo(viewModel: MainViewModel, context: Context) {
    val message = context.getString(
        if (!useAlternativeStrings()) ResourceIds.adblock_info else ResourceIds.adblock_info_alt
    )
    viewModel.showSnackbar(SnackbarState(true, message))
}

private fun readIntState(state: c4_2<Int?>): Int? {
    return state.value
}

private fun readBannerState(state: c4_2<BannerState>): BannerState {
    return state.value
}

private fun readFloatState(state: c4_2<Float>): Float {
    return state.value
}

/**
 * Records a "good" rating before requesting the rating flow.
 */
private fun onRatingGoodClick(viewModel: MainViewModel) {
    viewModel.trackRating("good")
    viewModel.requestRating()
}

/**
 * Draws the ad-block row: a switch, the title, an info icon that calls onInfoClick, an optional
 * badge, and flexible spacing at both ends. The default bitmask marks parameters that were not
 * passed. Bit 1 stands for theme, 2 for isChecked, 4 for showBadge, 8 for onCheckedChange and 16
 * for onInfoClick. Missing ones become DefaultAppTheme, false, true and stored no-op-style
 * lambdas.
 */
fun AdBlockRow(
    theme: AppTheme,
    isChecked: Boolean,
    showBadge: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onInfoClick: () -> Unit,
    composer: f1.k_2,
    changed: Int,
    default: Int
) {
    // dirty starts from changed and gets one group of bits per parameter. Theme uses bits 0–2,
    // isChecked bits 4–5, showBadge bits 7–8, onCheckedChange bits 10–11 and onInfoClick bits
    // 13–14.
    var dirty = changed
    val restartComposer = composer.h(-1901080315)
    val themeDefault = default and 1
    var currentTheme: AppTheme
    // A defaulted theme ORs in 6. Otherwise, if changed has no theme bits, 4 or 2 is ORed in
    // depending on what restartComposer.T returns. If changed already carries theme bits, dirty
    // keeps them unchanged.
    if (themeDefault != 0) {
        dirty = changed or 6
        currentTheme = theme
    } else if ((changed and 6) == 0) {
        currentTheme = theme
        dirty = (if (restartComposer.T(theme)) 4 else 2) or changed
    } else {
        currentTheme = theme
    }
    var currentChecked = isChecked
    val checkedDefault = default and 2
    // The same pattern is used for the other parameters. Their defaulted values are 0x30, 0x180,
    // 0xc00 and 0x6000, and the per-call results are 32/16, 256/128, 2048/1024 and 16384/8192.
    if (checkedDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.a(isChecked)) 32 else 16)
    }
    var currentShowBadge = showBadge
    val badgeDefault = default and 4
    if (badgeDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.a(showBadge)) 256 else 128)
    }
    val checkedChangeDefault = default and 8
    var currentOnCheckedChange = onCheckedChange
    if (checkedChangeDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.E(onCheckedChange)) 2048 else 1024)
    }
    val infoClickDefault = default and 0x10
    var currentOnInfoClick = onInfoClick
    if (infoClickDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.E(onInfoClick)) 16384 else 8192)
    }
    // 9362 is 0x2492. The test therefore requires bit 0 to be clear and bits 1, 4, 7, 10 and 13 to
    // be set, which is the lower value ORed in for every parameter, or a defaulted one. Only then
    // is the body skipped through restartComposer.L. For example, isChecked giving 32 sets bit 5
    // but not bit 4, so the row is drawn.
    if ((dirty and 0x2493) == 9362 && restartComposer.i()) {
        restartComposer.L()
    } else {
        // Default values are filled in only when the body runs. When the body is skipped,
        // currentTheme and the other current values keep the values passed in.
        if (themeDefault != 0) {
            currentTheme = DefaultAppTheme()
        }
        if (checkedDefault != 0) {
            currentChecked = false
        }
        if (badgeDefault != 0) {
            currentShowBadge = true
        }
        // The default lambda is created once and stored through restartComposer.s. Later passes
        // read it back with B, so the switch gets the same instance each time.
        if (checkedChangeDefault != 0) {
            var remembered = restartComposer.B()
            if (remembered == f1.k_2.a.a()) {
                remembered = { enabled: Boolean -> adBlockRowDefaultCheckedChange(enabled) }
                restartComposer.s(remembered)
            }
            currentOnCheckedChange = remembered as (Boolean) -> Unit
        }
        if (infoClickDefault != 0) {
            var remembered = restartComposer.B()
            if (remembered == f1.k_2.a.a()) {
                remembered = { adBlockRowDefaultInfoClick() }
                restartComposer.s(remembered)
            }
            currentOnInfoClick = remembered as () -> Unit
        }
        if (f1.n_2.I()) {
            f1.n_2.Q(-1901080315, dirty, -1, "com.main.presentation.AdBlockRow (MainScreen.kt:1839)")
        }
        val arrangement = j0.b_2.a.b()
        val alignment = s1.e_2.a.i()
        val modifier = s1.l_2.a_5
        val measurePolicy = j0.h0_2.b(arrangement, alignment, restartComposer, 54)
        val compositeKeyHash = f1.h_2.a(restartComposer, 0)
        val localMap = restartComposer.q()
        val materializedModifier = s1.k_2.e(restartComposer, modifier)
        val nodeFactory = r2.g_2.T
        val nodeConstructor = nodeFactory.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        // Row layout node
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(nodeConstructor)
        } else {
            restartComposer.r()
        }
        val updater = g4_2.a(restartComposer)
        g4_2.c(updater, measurePolicy, nodeFactory.c())
        g4_2.c(updater, localMap, nodeFactory.e())
        val setCompositeKeyHash = nodeFactory.b()
        if (updater.e() || updater.B() != compositeKeyHash) {
            updater.s(compositeKeyHash)
            updater.n(compositeKeyHash, setCompositeKeyHash)
        }
        g4_2.c(updater, materializedModifier, nodeFactory.d())
        val rowScope = k0_2.a
        l0_2.a(j0_2.b(rowScope, modifier, 1.0f, false, 2, null), restartComposer, 0)
        val switchDefaults = r1_2.a
        val colors = o1_2.b
        val checkedThumbColor = colors.f()
        val checkedTrackColor = themeColor(currentTheme.switchCheckedTrackColor, restartComposer, 0)
        val uncheckedTrackColor = colors.d()
        // For an AccentAppTheme, accentColor is passed in both places that otherwise take
        // switchUncheckedColor. The checked track colour comes from switchCheckedTrackColor for
        // every theme.
        val isAccentTheme = currentTheme is AccentAppTheme
        val switchColors = switchDefaults.b(
            checkedThumbColor, checkedTrackColor, 0L, 0L,
            themeColor(
                if (isAccentTheme) (currentTheme as AccentAppTheme).accentColor else currentTheme.switchUncheckedColor,
                restartComposer, 0
            ),
            uncheckedTrackColor,
            themeColor(
                if (isAccentTheme) (currentTheme as AccentAppTheme).accentColor else currentTheme.switchUncheckedColor,
                restartComposer, 0
            ),
            0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, restartComposer, 196614, r1_2.c shl 18, 65420
        )
        // The flags are rebuilt for the switch's own parameter order. isChecked bits 4–6 shift
        // down to 1–3, theme bits 1–3 shift up to 4–6, and onCheckedChange bits 10–12 move to
        // 19–21. For example, dirty bit 5 becomes bit 2.
        AppDefaultSwitch(
            currentChecked, currentTheme, true, null, switchColors, null, currentOnCheckedChange, restartComposer,
            ((dirty shr 3) and 0xe) or 0x180 or ((dirty shl 3) and 0x70) or ((dirty shl 9) and 0x380000), 40
        )
        l0_2.a(t_2.t(modifier, Dimens.rowSpacing), restartComposer, 0)
        // The title resource follows the same useAlternativeStrings switch as showAdBlockInfo, so
        // the title and the info text change together.
        BodyText(
            if (!useAlternativeStrings()) ResourceIds.adblock_title else ResourceIds.adblock_title_alt,
            currentTheme.textColor, 0L, 0L, 0L, 0, 0, null, restartComposer, 0, 252
        )
        l0_2.a(t_2.t(modifier, Dimens.iconSpacing), restartComposer, 0)
        v0_2.b(
            w2.i_2.b(f2.d_2.k, currentTheme.infoIcon, restartComposer, 6), "",
            androidx.compose.foundation.d_2.f(modifier, false, null, null, currentOnInfoClick, 7, null),
            colors.e(), restartComposer, 3120, 0
        )
        // The badge and the spacer before it are drawn only when currentShowBadge is true. It is
        // true by default when showBadge is not passed.
        if (currentShowBadge) {
            restartComposer.U(-263162990)
            l0_2.a(t_2.t(modifier, Dimens.rowSpacing), restartComposer, 0)
            d0.y_2.a(
                w2.d_2.c(currentTheme.badgeIcon, restartComposer, 0), "", t_2.p(modifier, Dimens.iconSize),
                null, null, 0.0f, null, restartComposer, 48, 120
            )
            restartComposer.O()
        } else {
            restartComposer.U(-262879495)
            restartComposer.O()
        }
        l0_2.a(j0_2.b(rowScope, modifier, 1.0f, false, 2, null), restartComposer, 0)
        restartComposer.u()
        if (f1.n_2.I()) {
            f1.n_2.P()
        }
    }
    // The restart lambda captures the values resolved above, defaults included, together with the
    // original changed and default masks, and re-enters through adBlockRowRestart.
    val updateScope = restartComposer.l()
    if (updateScope != null) {
        val finalTheme = currentTheme
        val finalChecked = currentChecked
        val finalShowBadge = currentShowBadge
        val finalOnCheckedChange = currentOnCheckedChange
        val finalOnInfoClick = currentOnInfoClick
        updateScope.a { nextComposer: f1.k_2, force: Int ->
            adBlockRowRestart(
                finalTheme, finalChecked, finalShowBadge, finalOnCheckedChange, finalOnInfoClick,
                changed, default, nextComposer, force
            )
        }
    }
}


// The helpers read values from compose state.

private fun readProgressState(
    model: State<BottomDialogState>
): BottomDialogState = model.value

private fun readStringValue(
    field: State<String>
): String = field.value

private fun readVisible(
    host: State<Boolean>
): Boolean = host.value

private fun readLongValue(
    store: State<Long?>
): Long? = store.value

// Row of a list item: one or two icons (or an image), a title, a subtitle and a trailing arrow.
@Composable
private fun ItemRowContent(
    appTheme: AppTheme,
    onItemClick: () -> Unit,
    itemState: ItemState
) {
    // clickable comes before padding, so the touch area includes the 16dp side padding. The
    // background also covers the whole row.
    Row(
        modifier = Modifier
            .background(colorResource(appTheme.itemBackgroundColor))
            .clickable(onClick = onItemClick)
            .padding(start = Dimens.dp16, end = Dimens.dp16),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With neither icon set, an empty box of iconSize takes the icon's place so the text lines
        // up with the other rows.
        if (itemState.iconRes == null && itemState.secondaryIconRes == null) {
            Spacer(modifier = Modifier.size(Dimens.iconSize, Dimens.iconSize))
        } else {
            if (itemState.isPair) {
                // Two overlapping images: the primary one top-end, the secondary one bottom-start.
                Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                    // Each 20dp image gets 7dp padding on opposite sides, which shifts the two
                    // away from each other so they overlap diagonally inside the 40dp box.
                    Box(modifier = Modifier.padding(top = 7.dp, end = 7.dp)) {
                        // Whether imageBytes is null decides, for both slots, between bundled
                        // vector resources and AsyncImage loading.
                        if (itemState.imageBytes == null) {
                            Image(
                                imageVector = ImageVector.vectorResource(itemState.primaryIconRes ?: 0),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            AsyncImage(
                                model = itemState.primaryIconRes,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                    Box(modifier = Modifier.padding(start = 7.dp, bottom = 7.dp)) {
                        if (itemState.imageBytes == null) {
                            Image(
                                imageVector = ImageVector.vectorResource(itemState.secondaryIconRes ?: 0),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            AsyncImage(
                                model = itemState.imageBytes,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            } else if (itemState.isDefault) {
                // Default items ignore their own icons and show the theme's avatarIcon with a
                // circular border.
                Image(
                    imageVector = ImageVector.vectorResource(appTheme.avatarIcon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(Dimens.iconSize, Dimens.iconSize)
                        .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                        .clip(CircleShape)
                )
            } else {
                // An imageId counts as usable only if it is non-null, non-empty and not "0". Any
                // other value falls back to the local iconRes vector.
                if (!itemState.imageId.isNullOrEmpty() && itemState.imageId != "0") {
                    val context = LocalContext.current
                    // The state is keyed on imageId, so resolveDisplayText runs again only when
                    // the id changes, not on every recomposition.
                    val currentState by remember(itemState.imageId) {
                        derivedStateOf {
                            resolveDisplayText(itemState, context)
                        }
                    }
                    // The memory cache is disabled for this request, so Coil does not serve the
                    // image from its in-memory cache. iconRes, or image_placeholder when iconRes
                    // is null, is shown until the image loads.
                    val request = ImageRequest.Builder(context)
                        .data(currentState)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .placeholder(itemState.iconRes ?: R.drawable.image_placeholder)
                        .build()
                    var imageModifier = Modifier.size(24.dp)
                    if (itemState.hasBorder) {
                        imageModifier = imageModifier
                            .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                            .clip(CircleShape)
                    }
                    // The circle clip is applied whether or not hasBorder is set, so loaded images
                    // are always round.
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = imageModifier.clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    val icon = ImageVector.vectorResource(itemState.iconRes ?: 0)
                    // Local icons use iconSize, while the loaded image above is fixed at 24dp.
                    var imageModifier = Modifier.size(Dimens.iconSize)
                    if (itemState.hasBorder) {
                        imageModifier = imageModifier
                            .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                            .clip(CircleShape)
                    }
                    Image(
                        imageVector = icon,
                        contentDescription = "",
                        modifier = imageModifier,
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        Column(
            modifier = Modifier.padding(start = Dimens.dp16),
            horizontalAlignment = Alignment.Start
        ) {
            // No title is drawn when itemState.title is null. For a default item with a title, the
            // text is replaced with default_item_title.
            itemState.title?.let {
                var title = it
                if (itemState.isDefault) {
                    title = stringResource(R.string.default_item_title)
                }
                titleSemiBoldText(
                    title,
                    colorResource(appTheme.titleTextColor),
                    fontWeight = FontWeight.SemiBold
                )
            }
            itemState.subtitle?.let {
                captionMediumLText(it, colorResource(appTheme.secondaryTextColor))
            }
        }
        // The weighted spacer takes the remaining width, which pins the arrow to the end of the
        // row.
        Spacer(modifier = Modifier.weight(1f))
        Icon(
            imageVector = ImageVector.vectorResource(appTheme.arrowIcon),
            contentDescription = "",
            modifier = Modifier.padding(end = Dimens.arrowEndPadding),
            tint = colorResource(appTheme.secondaryTextColor)
        )
    }
}

private fun readMenuModel(host: State<SnackbarState>): SnackbarState =
    host.value

/**
 * Returns the string that resolveImageUri builds from the item's imageId. The row uses it as the
 * image request's data.
 */
private fun resolveDisplayText(
    itemState: ItemState,
    context: Context
): String = resolveImageUri(context, itemState.imageId)

private fun emptyAction() {}


/**
 * Shows the NPS banner for the QUESTION and RESPONSE states and hides it for every other state.
 */
@Composable
private fun NpsQuestionBanner(
    state: NpsBannerState,
    rating: Float,
    theme: AppTheme,
    onRateInGooglePlay: () -> Unit,
    onNoThanks: () -> Unit
) {
    // Both visible states share one AnimatedVisibility. Moving from QUESTION to RESPONSE swaps the
    // content inside it without replaying the enter animation.
    val isVisible = state == NpsBannerState.QUESTION || state == NpsBannerState.RESPONSE
    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier,
        enter = slideInVertically(
            initialOffsetY = { fullHeightVal -> fullHeightVal }
        )
    ) {
        npsBannerContent(state, theme, rating, onRateInGooglePlay, onNoThanks, this)
    }
}

@Composable
private fun npsBannerContent(
    state: NpsBannerState,
    theme: AppTheme,
    rating: Float,
    onRateInGooglePlay: () -> Unit,
    onNoThanks: () -> Unit,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // QUESTION shows the rating prompt with the current rating and both callbacks. RESPONSE shows
    // only the themed response banner.
    if (state == NpsBannerState.QUESTION) {
        NpsBanner.showNpsBanner(
            theme = theme,
            onRatingSelected = rating,
            onRateInGooglePlay = onRateInGooglePlay,
            onNoThanks = onNoThanks
        )
    } else if (state == NpsBannerState.RESPONSE) {
        NpsBanner.showResponseBanner(
            theme = theme
        )
    }
}

/**
 * Draws the message in a full-size Box when snackbarState.show is true. When it is false, nothing
 * is composed.
 */
@Composable
fun ShowSnackbar(snackbarState: SnackbarState, theme: AppTheme) {
    if (snackbarState.show) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column {
                // visible is the constant true, so the enter slide runs when this block first
                // enters composition. Hiding happens through the show check above.
                AnimatedVisibility(
                    visible = true,
                    enter = slideIn(
                        initialOffset = { fullSizeVal -> enterSlideOffset(fullSizeVal) }
                    ),
                    exit = slideOut(
                        targetOffset = { fullSizeVal -> exitSlideOffset(fullSizeVal) }
                    )
                ) {
                    snackbarContent(snackbarState, theme, this)
                }
            }
        }
    }
}

@Composable
private fun snackbarContent(
    snackbarState: SnackbarState,
    theme: AppTheme,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // The padding is applied to the snackbar itself, so the animation moves the padded snackbar as
    // one unit.
    NotificationSnackbar(
        message = snackbarState.message,
        theme = theme,
        modifier = Modifier.padding(
            horizontal = horizontalPadding,
            vertical = verticalPadding
        )
    )
}

/**
 * With the ad flow on and a non-null activity, an ad is shown when isAntivirusEnabled returns
 * true, with PlayerCallbacksPrimary receiving the same dependencies. Otherwise onConnectClick
 * runs. With a null activity nothing happens.
 */
private fun handleAdRequest(
    activity: Activity?,
    networkUtils: NetworkUtils,
    mainViewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    locationGateway: LocationGateway,
    features: AnalyticsApi,
    attributionContractBridge: CancelFlowNavigator,
    fidoLazyDependency: SupportDialogArgs,
    featureNavLazyDependency: LocalAccountSource,
    analyticsDispatcher: CancelFlowRouteProvider,
    accountHandler: FeatureNavigator,
    context: Context,
    adFlowState: State<Boolean>,
    codeState: State<Code>
) {
    if (unwrapBooleanState(adFlowState)) {
        activity?.let { nonNullActivity ->
            if (mainViewModel.isAntivirusEnabled()) {
                // The ad request is tracked before showAd, so it is counted even if the ad later
                // fails.
                mainViewModel.trackAdTypeClicked("ad_watch_request")
                mainViewModel.showAd(nonNullActivity, PlayerCallbacksPrimary(
                    mainViewModel = mainViewModel,
                    networkUtils = networkUtils,
                    vpnViewModel = vpnViewModel,
                    locationGateway = locationGateway,
                    features = features,
                    attributionContractBridge = attributionContractBridge,
                    fidoLazyDependency = fidoLazyDependency,
                    featureNavLazyDependency = featureNavLazyDependency,
                    analyticsDispatcher = analyticsDispatcher,
                    accountHandler = accountHandler,
                    context = context,
                    codeState = codeState,
                    adFlowState = adFlowState
                ))
            } else {
                onConnectClick(
                    networkUtils = networkUtils,
                    mainViewModel = mainViewModel,
                    vpnViewModel = vpnViewModel,
                    locationGateway = locationGateway,
                    features = features,
                    hasPremium = unwrapTypedState(codeState),
                    attributionContractBridge = attributionContractBridge,
                    fidoLazyDependency = fidoLazyDependency,
                    featureNavLazyDependency = featureNavLazyDependency,
                    analyticsDispatcher = analyticsDispatcher,
                    accountHandler = accountHandler,
                    isAdFlowEnabled = unwrapBooleanState(adFlowState),
                    context = context
                )
            }
        }
    } else if (vpnViewModel.connectOrDisconnect()) {
        mainViewModel.observeLocationSync()
    }
}

/**
 * Follows the same ad-flow path as handleAdRequest but uses PlayerCallbacksSecondary. When the ad
 * flow is off, it calls onConnectClick instead of toggling the VPN directly.
 */
private fun handleAdWatch(
    activity: Activity?,
    vpnViewModel: VpnViewModel,
    mainViewModel: MainViewModel,
    adFlowState: State<Boolean>,
    networkUtils: NetworkUtils,
    locationGateway: LocationGateway,
    features: AnalyticsApi,
    attributionContractBridge: CancelFlowNavigator,
    fidoLazyDependency: SupportDialogArgs,
    featureNavLazyDependency: LocalAccountSource,
    analyticsDispatcher: CancelFlowRouteProvider,
    accountHandler: FeatureNavigator,
    context: Context,
    codeState: State<Code>
) {
    if (unwrapBooleanState(adFlowState)) {
        activity?.let { nonNullActivity ->
            if (mainViewModel.isAntivirusEnabled()) {
                mainViewModel.trackAdTypeClicked("ad_watch_request")
                mainViewModel.showAd(
                    activity = nonNullActivity,
                    callback = PlayerCallbacksSecondary(
                        mainViewModel = mainViewModel,
                        networkUtils = networkUtils,
                        vpnViewModel = vpnViewModel,
                        locationGateway = locationGateway,
                        features = features,
                        attributionContractBridge = attributionContractBridge,
                        fidoLazyDependency = fidoLazyDependency,
                        featureNavLazyDependency = featureNavLazyDependency,
                        analyticsDispatcher = analyticsDispatcher,
                        accountHandler = accountHandler,
                        context = context,
                        codeState = codeState,
                        adFlowState = adFlowState
                    )
                )
            } else {
                onConnectClick(
                    networkUtils = networkUtils,
                    mainViewModel = mainViewModel,
                    vpnViewModel = vpnViewModel,
                    locationGateway = locationGateway,
                    features = features,
                    hasPremium = unwrapTypedState(codeState),
                    attributionContractBridge = attributionContractBridge,
                    fidoLazyDependency = fidoLazyDependency,
                    featureNavLazyDependency = featureNavLazyDependency,
                    analyticsDispatcher = analyticsDispatcher,
                    accountHandler = accountHandler,
                    isAdFlowEnabled = unwrapBooleanState(adFlowState),
                    context = context
                )
            }
        }
    } else {
        // adFlowState is read again here, so isAdFlowEnabled gets the value at the time of the
        // call. On this path that is normally false.
        onConnectClick(
            networkUtils = networkUtils,
            mainViewModel = mainViewModel,
            vpnViewModel = vpnViewModel,
            locationGateway = locationGateway,
            features = features,
            hasPremium = unwrapTypedState(codeState),
            attributionContractBridge = attributionContractBridge,
            fidoLazyDependency = fidoLazyDependency,
            featureNavLazyDependency = featureNavLazyDependency,
            analyticsDispatcher = analyticsDispatcher,
            accountHandler = accountHandler,
            isAdFlowEnabled = unwrapBooleanState(adFlowState),
            context = context
        )
    }
}

/**
 * Handles the result of the system VPN permission popup and records whether the user accepted.
 */
private fun onAdResult(
    mainViewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    autoConnectState: State<Boolean?>,
    it: ActivityResult
) {
    // -1 is Activity.RESULT_OK
    if (it.resultCode == -1) {
        mainViewModel.trackVpnPopupPressed(true)
        // Only an explicit true starts the AFTER_APP auto-connect. A null or false value falls
        // back to connectOrDisconnect.
        if (unwrapNullableBoolean(autoConnectState) == true) {
            vpnViewModel.autoConnect(AutoConnectType.AFTER_APP)
        } else {
            vpnViewModel.connectOrDisconnect()
        }
        // Location sync is observed after either connect path starts, and only when the user
        // accepted.
        mainViewModel.observeLocationSync()
    } else {
        mainViewModel.trackVpnPopupPressed(false)
    }
}

/**
 * The tap is tracked first, then the connection attempt in progress is cancelled.
 */
private fun dismissAndReset(mainViewModel: MainViewModel, vpnViewModel: VpnViewModel) {
    mainViewModel.trackDisconnectSmallClicked()
    vpnViewModel.cancelConnecting()
}

/**
 * Starts the snackbar one full height below its place, with no sideways offset. For example, a
 * 120px tall snackbar starts at y + 120.
 */
private fun enterSlideOffset(size: IntSize): IntOffset = IntOffset(0, size.height)

/**
 * The exit moves the snackbar down by its own height, mirroring the enter offset.
 */
private fun exitSlideOffset(size: IntSize): IntOffset = IntOffset(0, size.height)
