/*
 * Renders the AutoConnect settings screen and routes its switches to AutoConnectViewModel. The
 * outer composable collects the view model's app launch, device launch and location flows plus the
 * theme, and keeps its own remembered battery-optimization flag. It hands plain values and
 * callbacks to AutoConnectSettingsScreenInternal, which only draws. A lifecycle observer calls
 * onCreate on ON_CREATE and, from Android S, re-reads the battery-optimization exemption on each
 * ON_RESUME, so a device launch waiting on the system exemption prompt can be completed when the
 * user returns.
 */
package com.ixvevel.autoconnect.presentation.compose

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.autoconnect.navigation.AutoConnectLocationNavApi
import app.autoconnect.presentation.AutoConnectViewModel
import app.location.Location
import app.navigation4.NavigatorViewModel
import app.presentation.view.Toolbar
import app.theme.model.ScreenMetrics
import app.theme.presentation.AppThemeViewModel
import animations.DimenTokens
import device.info.DeviceInfo
import feedback.textAndSwitchPlate
import feedback.titleAndCaptionSwitchPlate
import app.ui.interactive.titleCaptionIconPlate
import os.AppResourceIds
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * Content for AutoConnect Settings screen.
 */
@Composable
internal fun AutoConnectSettingsScreen(
    navigator: NavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: AutoConnectViewModel = koinViewModel(),
    appThemeViewModel: AppThemeViewModel = koinViewModel(),
    deviceInfo: DeviceInfo = koinInject()
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    val theme = appThemeViewModel.themeState.collectAsStateWithLifecycle()
    val appLaunch = viewModel.appLaunchState.collectAsStateWithLifecycle()
    val deviceLaunch = viewModel.autoConnectState.collectAsStateWithLifecycle()
    val chosenLocation = viewModel.locationState.collectAsStateWithLifecycle()
    // Read once at first composition and kept across recompositions; after that it changes only in
    // the ON_RESUME branch, so below Android S it keeps its first value.
    val batteryOptimizationIgnored = remember { mutableStateOf(deviceInfo.isBatteryOptimizationIgnored(context)) }
    // Kept as the same object across recompositions so the observer, which is created once per
    // lifecycle, reads its latest value at resume time rather than a value captured earlier.
    val resumeFlag = remember { viewModel.resumeFlagState }

    // Keyed on the lifecycle, so a new lifecycle owner removes the old observer in onDispose and
    // registers a fresh one.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Battery optimization state is re-checked only on Android S and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        batteryOptimizationIgnored.value = deviceInfo.isBatteryOptimizationIgnored(context)
                        // Returning with the exemption granted while the flag is set switches
                        // device launch on and starts auto connect. With the flag set but no
                        // exemption, only onResume runs; with the flag clear, nothing beyond the
                        // refresh happens.
                        if (batteryOptimizationIgnored.value && resumeFlag.value) {
                            viewModel.setDeviceLaunchEnabled(isActive = true)
                            viewModel.onAutoConnect()
                        } else {
                            if (resumeFlag.value) {
                                viewModel.onResume()
                            }
                        }
                    }
                }
                // A newly added observer is brought up to the lifecycle's current state by the
                // lifecycle, so this also fires when the effect first registers, not only on a
                // fresh creation.
                Lifecycle.Event.ON_CREATE -> viewModel.onCreate()
                else -> Unit
            }
        }

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // State values are read here, so any flow emission recomposes the internal screen with new
    // arguments.
    AutoConnectSettingsScreenInternal(
        theme = theme.value,
        appLaunchEnabled = appLaunch.value,
        batteryOptimizationIgnored = batteryOptimizationIgnored.value,
        deviceLaunchEnabled = deviceLaunch.value,
        location = chosenLocation.value,
        onToolbarClick = navigator::navigateUp,
        chooseLocationClick = {
            viewModel.onChooseLocation()
            navigator.navigate(AutoConnectLocationNavApi.destination.route())
        },
        onAppLaunchClick = {
            viewModel.setAppLaunchEnabled(isActive = it)
        },
        onDeviceLaunchClick = {
            viewModel.setDeviceLaunchEnabled(isActive = it)
        },
        onDeviceLaunchWithOptimizationClick = {
            if (deviceLaunch.value) {
                // Turning an already enabled switch off, or any change while enabled, needs no
                // exemption and is applied directly.
                viewModel.setDeviceLaunchEnabled(isActive = it)
            } else {
                if (batteryOptimizationIgnored.value) {
                    viewModel.setDeviceLaunchEnabled(isActive = it)
                } else {
                    // The requested value is not applied here; the pending mark lets the ON_RESUME
                    // branch enable device launch once the user comes back with the exemption
                    // granted.
                    viewModel.setPendingDeviceLaunch(true)
                    viewModel.onDeviceLaunchRequested()
                    deviceInfo.requestIgnoreBatteryOptimization(context)
                }
            }
        }
    )
}

/**
 * Stateless: reads no view model or device state, takes every value as a parameter and reports
 * every tap through the given callbacks.
 */
@Composable
internal fun AutoConnectSettingsScreenInternal(
    theme: ScreenMetrics,
    appLaunchEnabled: Boolean,
    batteryOptimizationIgnored: Boolean,
    deviceLaunchEnabled: Boolean,
    location: Location?,
    onToolbarClick: () -> Boolean,
    chooseLocationClick: () -> Unit,
    onAppLaunchClick: (Boolean) -> Unit,
    onDeviceLaunchClick: (Boolean) -> Unit,
    onDeviceLaunchWithOptimizationClick: (Boolean) -> Unit
) {
    // The toolbar colour fills both the scaffold and the toolbar, so the strip around the inset
    // rounded surface matches the top bar.
    Scaffold(
        backgroundColor = colorResource(theme.toolbarColor()),
        topBar = {
            Toolbar(
                title = stringResource(AppResourceIds.t0),
                containerColor = colorResource(theme.toolbarColor()),
                theme = theme,
                modifier = Modifier.statusBarsPadding(),
                navigationClick = { onToolbarClick() }
            )
        }
    ) { padding ->
        Surface(
            modifier = Modifier
                .padding(padding)
                .padding(start = DimenTokens.dp12x, top = DimenTokens.dp12x, end = DimenTokens.dp12x),
            shape = RoundedCornerShape(DimenTokens.dp20x),
            color = colorResource(theme.surfaceColor())
        ) {
            Column(
                modifier = Modifier
                    .background(colorResource(theme.surfaceColor()))
            ) {
                // Shadows the parameter with the caption text: null gives an empty caption,
                // otherwise name and description are joined, so a name "Home" with description
                // "Garage" shows "Home > Garage".
                val location =
                    if (location == null) {
                        ""
                    }else {
                        "${location.name} > ${location.description}"
                    }
                titleCaptionIconPlate(
                    primaryMessage = stringResource(AppResourceIds.s0),
                    primaryColor = colorResource(theme.textPrimary()),
                    secondaryMessage = location,
                    secondaryColor = colorResource(theme.textSecondary()),
                    iconColor = colorResource(theme.textTertiary()),
                    accentIndex = theme.accentIndex(),
                    isForward = true,
                    itemClickListener = chooseLocationClick
                )
                // Always enabled, and its taps go straight to the app launch setter with no extra
                // checks.
                textAndSwitchPlate(
                    primaryMessage = stringResource(AppResourceIds.q0),
                    primaryColor = colorResource(theme.textPrimary()),
                    isChecked = appLaunchEnabled,
                    enabled = true,
                    theme = theme,
                    iconColor = colorResource(theme.textTertiary()),
                    itemClickListener = onAppLaunchClick
                )

                // The captioned switch is shown from Android 12 while battery optimization is not ignored
                if (batteryOptimizationIgnored || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Below API level S this plain switch is always used, matching the
                    // ON_RESUME re-check, which runs from S, so the exemption request is
                    // reachable from S.
                    textAndSwitchPlate(
                        primaryMessage = stringResource(AppResourceIds.r0),
                        primaryColor = colorResource(theme.textPrimary()),
                        isChecked = deviceLaunchEnabled,
                        theme = theme,
                        iconColor = colorResource(theme.textTertiary()),
                        itemClickListener = onDeviceLaunchClick
                    )
                } else {
                    // Reached only on Android S and above while the exemption is not granted; its
                    // taps go through the optimization-aware callback, which may open the system
                    // exemption request instead of changing the setting.
                    titleAndCaptionSwitchPlate(
                        theme = theme,
                        primaryMessage = stringResource(AppResourceIds.r0),
                        primaryColor = colorResource(theme.textPrimary()),
                        secondaryMessage = stringResource(AppResourceIds.C0),
                        secondaryColor = colorResource(theme.textSecondary()),
                        isChecked = deviceLaunchEnabled,
                        itemClickListener = onDeviceLaunchWithOptimizationClick
                    )
                }
            }
        }
    }
}
