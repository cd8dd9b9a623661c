package com.main.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleCoroutineScope
import app.paywall.PaywallViewModel
import app.location2.Location2
import app.location2.LocationSettings
import app.navigation2.CancelFlowNavigator
import app.navigation2.navigate
import app.vpn.di.VpnViewModel
import app.device2.DeviceUtils
import app.clock.TimeFormatter
import app.task.LocalAccountSource
import app.foreground.AppUtils
import auth2.Code
import app.network.NetworkUtils
import app.autoconnect.AutoConnectGateway
import kotlinx.coroutines.launch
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
import app.dialog.DialogState
import com.user.api.UserV2

/**
 * An unchecked cast that throws if the value is null or not a Boolean. The other non-null unwrap
 * helpers behave the same for their type.
 */
private fun unwrapBooleanState(state: State<*>): Boolean =
    state.value as Boolean

/**
 * Holds the single string "MainScreen" as the Koin injection parameter.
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
 * The nullable cast lets null through but still throws for a value of any other type.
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
    // The route is read from the provider at call time, so it reflects whatever is current then.
    navigator.navigate(
        routeProvider.currentRoute().route()
    )
}

/**
 * Only the Map type is checked. Key and value types are not, so a wrong entry type fails later,
 * where it is read.
 */
private fun unwrapMapState(state: State<*>): Map<*, *> =
    state.value as Map<*, *>

private fun launchScreenJob(
    scope: LifecycleCoroutineScope,
    navigator: CancelFlowNavigator,
    screenEffects: ScreenEffects,
    mainViewModel: MainViewModel,
) {
    // Navigation runs before the event in the same coroutine, so the event is sent only after
    // navigate() returns, and never if it throws. The job is cancelled with the lifecycle that
    // owns this scope.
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
    // Passes every argument through unchanged.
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

private fun unwrapDataState(state: State<*>): Location2 =
    state.value as Location2

private fun unwrapDetailState(state: State<*>): ConnectionState =
    state.value as ConnectionState

private fun unwrapItemState(state: State<*>): DialogState =
    state.value as DialogState
