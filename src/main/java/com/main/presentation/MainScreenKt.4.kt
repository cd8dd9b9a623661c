package com.main.presentation

import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import theme.AppTheme
import app.ui.interactive.NpsBanner
import app.ui.interactive.NpsBannerState
import app.ui.interactive.NotificationSnackbar
import app.vpn.di.VpnViewModel
import app.theme4.SnackbarState
import app.theme4.Dimens.horizontalPadding
import app.theme4.Dimens.verticalPadding
import app.navigation2.FeatureNavigator
import auth2.Code
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import android.app.Activity
import android.content.Context

@Composable
private fun NpsQuestionBanner(
    state: NpsBannerState,
    rating: Float,
    theme: AppTheme,
    onRateInGooglePlay: () -> Unit,
    onNoThanks: () -> Unit
) {
    // Any other state hides the banner.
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
    // States other than QUESTION and RESPONSE render nothing here. The enclosing
    // AnimatedVisibility is already hidden for them.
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

@Composable
fun ShowSnackbar(snackbarState: SnackbarState, theme: AppTheme) {
    // snackbarState.show adds or removes the whole block, and the visible flag below stays fixed
    // at true.
    if (snackbarState.show) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column {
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
 * Reads the value at call time, so each check sees the latest flag.
 */
private fun unwrapBooleanState(state: State<Boolean>): Boolean = state.value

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
    // The ad path runs only when the flag is set. If the activity is null, nothing happens at all:
    // no ad, no connect and no location sync.
    if (unwrapBooleanState(adFlowState)) {
        activity?.let { nonNullActivity ->
            if (mainViewModel.isAntivirusEnabled()) {
                mainViewModel.trackAdTypeClicked("ad_watch_request")
                // The callback gets the State holders rather than their current values, so it
                // reads the premium code and the ad flag when it fires, not when the ad was
                // requested.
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
                // With ad flow on but antivirus off, the ad is skipped and the normal connect path
                // runs.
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
 * This matches handleAdRequest while the ad flag is set. Without the flag, it always goes through
 * onConnectClick instead of calling connectOrDisconnect directly.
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
        // Without ad flow, isAdFlowEnabled is read again here and passed on as false.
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

private fun onAdResult(
    mainViewModel: MainViewModel,
    vpnViewModel: VpnViewModel,
    autoConnectState: State<Boolean?>,
    it: ActivityResult
) {
    // -1 is Activity.RESULT_OK
    if (it.resultCode == -1) {
        mainViewModel.trackVpnPopupPressed(true)
        // A null autoConnect state counts as off and falls through to a plain connect or
        // disconnect.
        if (unwrapNullableBoolean(autoConnectState) == true) {
            vpnViewModel.autoConnect(AutoConnectType.AFTER_APP)
        } else {
            vpnViewModel.connectOrDisconnect()
        }
        // Location sync runs after either connect path, but only when the popup result is OK.
        mainViewModel.observeLocationSync()
    } else {
        mainViewModel.trackVpnPopupPressed(false)
    }
}

private fun dismissAndReset(mainViewModel: MainViewModel, vpnViewModel: VpnViewModel) {
    // The tap is tracked before the connection attempt is cancelled.
    mainViewModel.trackDisconnectSmallClicked()
    vpnViewModel.cancelConnecting()
}

/**
 * The snackbar enters from one full height below. For example, a height of 48 gives IntOffset(0,
 * 48).
 */
private fun enterSlideOffset(size: IntSize): IntOffset = IntOffset(0, size.height)

/**
 * The exit uses the same offset as the enter, so the snackbar leaves downward by its own height.
 */
private fun exitSlideOffset(size: IntSize): IntOffset = IntOffset(0, size.height)
