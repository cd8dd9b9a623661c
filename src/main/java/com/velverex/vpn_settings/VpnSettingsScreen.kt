/*
 * Builds the VPN settings screen in Compose. A stateful entry point collects flows from the
 * settings, VPN and theme view models and turns them into captions and click handlers. It then
 * hands plain values to a stateless layout function. Each plate's handler notifies the settings
 * view model first, then routes to the premium screen while the feature is locked, or else to its
 * own destination or bottom-sheet dialog. Dialogs are raised by passing DialogData to showSheet
 * and drawn by showDialog from the view model's dialog state. Helpers at the end read the
 * always-on VPN secure setting and open the system VPN settings.
 */
package com.velverex.vpn_settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.theme.presentation.AppThemeViewModel
import app.chat.api.AiChatBottomNavigationApi
import common.BodyText
import unnamed.ConnectionState
import app.config2.Screen
import app.navigation.DestinationProvider
import dialog.DialogData
import app.dialog2.DialogEvent
import dialog.showDialog
import animations.DimenTokens
import navigator.NavigationHandler
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import plates.TitleAndCaptionSwitchPlate
import plates.TitleCaptionIconPlate
import protocol.VpnProtocolNavigationApi
import os.AppResourceIds
import settings.compose.SettingsNavGraph
import shield.state.ShieldStateProvider
import alretia.AlreTiaState
import app.theme.model.ScreenMetrics
import app.presentation.view.Toolbar
import app.util.FeatureGate
import vpn.wrapper.VpnViewModel

/**
 * Silences the lint string-format check for this function, which formats counts and names into
 * string resources.
 */
@SuppressLint("StringFormatInvalid")
@Composable
fun VpnSettingsScreen(
    vpnSettingsViewModel: VpnSettingsViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel(),
    navigationHandler: NavigationHandler = koinViewModel(qualifier = named("root")),
    aiChatApi: AiChatBottomNavigationApi = koinInject(),
    vpnProtocolNavigationApi: VpnProtocolNavigationApi = koinInject(),
    feature: DestinationProvider = koinInject(),
    shieldStateProvider: ShieldStateProvider = koinInject(),
    themeViewModel: AppThemeViewModel = koinViewModel(),
) {
    val theme by themeViewModel.themeState.collectAsStateWithLifecycle()
    val footerText by vpnSettingsViewModel.footerText.collectAsStateWithLifecycle()
    val adBlockerEnabled by vpnViewModel.adBlockerEnabled.collectAsStateWithLifecycle()

    // The dialog state is read on every recomposition and passed straight to showDialog, so a
    // sheet raised through showSheet below is drawn from here.
    showDialog(vpnSettingsViewModel.dialogState.collectAsStateWithLifecycle().value)

    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    val autoConnectEnabled by vpnSettingsViewModel.autoConnectEnabled.collectAsStateWithLifecycle()
    val autoConnectActive by vpnSettingsViewModel.autoConnectActive.collectAsStateWithLifecycle()
    val selectedLocation by vpnSettingsViewModel.selectedLocation.collectAsStateWithLifecycle()
    // Until the flow emits, mode -1 makes the split tunnelling caption fall back to its generic
    // text.
    val alreTiaState by vpnSettingsViewModel.alreTiaExceptionsRange.collectAsStateWithLifecycle(
        initialValue = AlreTiaState(-1, 0),
    )
    val connectionState by vpnViewModel.connectionState.collectAsStateWithLifecycle()

    // Because && binds tighter than ||, the caption reads "off" when both auto-connect flags are
    // false or no location is selected. For example, enabled=true, active=false with a location
    // set gives "on - name > description".
    val autoConnectPlateCaption =
        if (!autoConnectEnabled && !autoConnectActive || selectedLocation == null) {
            stringResource(AppResourceIds.auto_connect_off)
        } else {
            "${stringResource(AppResourceIds.auto_connect_on)} - ${selectedLocation?.name} > ${selectedLocation?.description}"
        }

    // Kept in remembered state and set by the effect below, starting from the generic caption,
    // rather than computed on each recomposition.
    val alreTiaPlateCaption = remember { mutableStateOf(context.getString(AppResourceIds.split_tunnel_caption)) }
    val navigationEvent by vpnViewModel.navigationEvent.collectAsStateWithLifecycle(initialValue = false)
    val isFeatureLocked by vpnSettingsViewModel.isFeatureLocked.collectAsStateWithLifecycle()
    val isAdBlockerHidden by vpnSettingsViewModel.isAdBlockerHidden.collectAsStateWithLifecycle()

    // Runs each time navigationEvent changes and acts only on true, reporting the event as handled
    // before navigating home.
    LaunchedEffect(navigationEvent) {
        if (navigationEvent) {
            vpnViewModel.onNavigationEventHandled()
            // launchSingleTop with popUpTo(0) inclusive clears the whole back stack, so home
            // becomes the only entry.
            navigationHandler.navigate(feature.homeDestination().route()) {
                launchSingleTop = true
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    }

    // Mode 0 formats the count into the excluded-apps text and mode 1 into the included-apps text.
    // For example, AlreTiaState(1, 3) gives the included text with 3. Any other mode leaves the
    // previous caption in place.
    LaunchedEffect(alreTiaState) {
        when (alreTiaState.mode) {
            -1 -> alreTiaPlateCaption.value = context.getString(AppResourceIds.split_tunnel_caption)
            0 -> alreTiaPlateCaption.value =
                context.getString(AppResourceIds.split_tunnel_excluded_apps, alreTiaState.appsCount)
            1 -> alreTiaPlateCaption.value =
                context.getString(AppResourceIds.split_tunnel_included_apps, alreTiaState.appsCount)
        }
    }

    // Keyed on the lifecycle so a new owner gets a fresh observer. onDispose detaches it so it
    // does not outlive the screen.
    DisposableEffect(lifecycle) {
        // Reports the always-on VPN setting when the screen starts, below Android 12 only.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        vpnSettingsViewModel.trackAlwaysOnVpnValue(if (isAlwaysOnVpnSet(context)) "on" else "off")
                    }
                }

                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Every action opens the premium screen instead while the feature is locked.
    val vpnProtocolAction: () -> Unit = remember {
        {
            // The click is reported to the view model in both branches, before the lock check.
            vpnSettingsViewModel.vpnProtocolClick()
            if (isFeatureLocked) {
                navigateToFeature(navigationHandler, shieldStateProvider)
            } else {
                // The protocol route is built with the VPN_SETTINGS screen name as its argument.
                navigationHandler.navigate(
                    vpnProtocolNavigationApi.protocolDestination().route(Screen.VPN_SETTINGS.name),
                )
            }
        }
    }
    val autoConnectAction: () -> Unit = remember {
        {
            vpnSettingsViewModel.autoConnectVpnOnClick()
            if (isFeatureLocked) {
                navigateToFeature(navigationHandler, shieldStateProvider)
            } else {
                // When unlocked, opens the auto-connect destination supplied by the chat
                // navigation API.
                navigationHandler.navigate(aiChatApi.autoConnectDestination().route())
            }
        }
    }
    val alreTiaAction: () -> Unit = remember {
        {
            vpnSettingsViewModel.onSplitTunnelingClick()
            if (isFeatureLocked) {
                navigateToFeature(navigationHandler, shieldStateProvider)
            } else {
                // When unlocked, opens the split tunnelling destination from the settings nav
                // graph.
                navigationHandler.navigate(SettingsNavGraph.alreTiaDestination().route())
            }
        }
    }
    val nativeKillSwitchAction: () -> Unit = remember {
        {
            vpnSettingsViewModel.onNativeKillSwitchClick()
            if (isFeatureLocked) {
                navigateToFeature(navigationHandler, shieldStateProvider)
            } else {
                // The popup-opened event is tracked only on the unlocked path, where the sheet is
                // really shown.
                vpnSettingsViewModel.onKillSwitchPopupOpenedTracking()
                // The left button tracks the click, closes the sheet and opens the system VPN
                // settings. The right and middle buttons both only track the dismissal and close
                // it.
                vpnSettingsViewModel.showSheet(
                    DialogData(
                        isVisible = true,
                        dialogEvent = DialogEvent.NATIVE_KILL_SWITCH,
                        leftButtonAction = {
                            vpnSettingsViewModel.onKillSwitchSettingsClickTracking()
                            vpnSettingsViewModel.closeKillSwitchPopup()
                            openVpnSettings(context)
                        },
                        rightButtonAction = {
                            vpnSettingsViewModel.onKillSwitchPopupClosedTracking()
                            vpnSettingsViewModel.closeKillSwitchPopup()
                        },
                        middleButtonAction = {
                            vpnSettingsViewModel.onKillSwitchPopupClosedTracking()
                            vpnSettingsViewModel.closeKillSwitchPopup()
                        },
                    ),
                )
            }
        }
    }
    // CONNECTED, CONNECTING and CONFIGURATION lead to the confirmation sheet. Any other state
    // tracks the new value and applies it at once with false as the second argument.
    val adBlockerChangeAction: (Boolean) -> Unit = remember {
        { value ->
            if (isFeatureLocked) {
                navigateToFeature(navigationHandler, shieldStateProvider)
            } else if (connectionState != ConnectionState.CONNECTED
                && connectionState != ConnectionState.CONNECTING
                && connectionState != ConnectionState.CONFIGURATION
            ) {
                vpnSettingsViewModel.trackAdBlockerValue(if (value) "on" else "off")
                vpnSettingsViewModel.trackAdBlockSwitched(if (value) "on" else "off")
                vpnViewModel.changeAdblocker(value, false)
            } else {
                // Changing the ad blocker while connected needs a reconnect, so ask first.
                vpnSettingsViewModel.onReconnectPopupShownTracking()
                // Only the left button applies the change, passing true as the second argument.
                // The right button closes the sheet and leaves the ad blocker as it was.
                vpnSettingsViewModel.showSheet(
                    DialogData(
                        isVisible = true,
                        dialogEvent = DialogEvent.NEED_RECONNECT,
                        leftButtonAction = {
                            vpnSettingsViewModel.onProtocolSettingsClickTracking()
                            vpnSettingsViewModel.closeKillSwitchPopup()
                            vpnSettingsViewModel.trackAdBlockerValue(if (value) "on" else "off")
                            vpnSettingsViewModel.trackAdBlockSwitched(if (value) "on" else "off")
                            vpnViewModel.changeAdblocker(value, true)
                        },
                        rightButtonAction = {
                            vpnSettingsViewModel.onReconnectPopupClosedTracking()
                            vpnSettingsViewModel.closeKillSwitchPopup()
                        },
                    ),
                )
            }
        }
    }
    val topBarAction: () -> Unit = remember {
        {
            // The toolbar's back arrow pops the current destination.
            navigationHandler.navigateBack()
        }
    }

    // Only plain values and lambdas go down, so the layout below needs no view model.
    VpnSettingsScreenInternal(
        theme = theme,
        autoConnectPlateCaption = autoConnectPlateCaption,
        alreTiaCaption = alreTiaPlateCaption.value,
        isAdBlockerEnabled = adBlockerEnabled,
        footerText = footerText,
        isFeatureLocked = isFeatureLocked,
        isAdBlockerHidden = isAdBlockerHidden,
        topBarAction = topBarAction,
        vpnProtocolAction = vpnProtocolAction,
        autoConnectAction = autoConnectAction,
        alreTiaAction = alreTiaAction,
        nativeKillSwitchAction = nativeKillSwitchAction,
        adBlockerChangeAction = adBlockerChangeAction,
    )
}

/**
 * Stateless layout for the settings list: it draws plates from the given captions and flags and
 * forwards each tap or switch change to the matching lambda.
 */
@Composable
fun VpnSettingsScreenInternal(
    theme: ScreenMetrics,
    autoConnectPlateCaption: String,
    alreTiaCaption: String,
    isAdBlockerEnabled: Boolean,
    footerText: String?,
    isFeatureLocked: Boolean,
    isAdBlockerHidden: Boolean,
    topBarAction: () -> Unit,
    vpnProtocolAction: () -> Unit,
    autoConnectAction: () -> Unit,
    alreTiaAction: () -> Unit,
    nativeKillSwitchAction: () -> Unit,
    adBlockerChangeAction: (Boolean) -> Unit,
) {
    // Plates show a lock icon while the feature is locked.
    val lockIcon by remember(isFeatureLocked) {
        // Recomputed only when isFeatureLocked flips, giving the theme's lock icon or null for
        // every plate.
        mutableStateOf(if (isFeatureLocked) theme.lockIcon else null)
    }
    val backgroundColor = colorResource(theme.backgroundColor)

    // The toolbar, the scaffold and the content column all paint the theme background, so no other
    // colour shows behind the system bar paddings.
    Scaffold(
        topBar = {
            Toolbar(
                title = stringResource(AppResourceIds.vpn_settings_title),
                backgroundColor = colorResource(theme.backgroundColor),
                theme = theme,
                modifier = Modifier.statusBarsPadding(),
                onBackClick = topBarAction,
            )
        },
        backgroundColor = backgroundColor,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor))
                .padding(padding)
                .padding(start = DimenTokens.spacingMedium, top = DimenTokens.spacingMedium, end = DimenTokens.spacingMedium)
                .navigationBarsPadding(),
        ) {
            // The protocol, auto-connect, split tunnelling, optional ad blocker and kill switch
            // plates share one rounded surface in the theme surface colour.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(DimenTokens.cornerRadius),
                color = colorResource(theme.surfaceColor),
            ) {
                Column(
                    modifier = Modifier.background(colorResource(theme.surfaceColor)),
                ) {
                    TitleCaptionIconPlate(
                        stringResource(AppResourceIds.vpn_protocol),
                        colorResource(theme.titleColor),
                        stringResource(AppResourceIds.vpn_protocol_caption),
                        colorResource(theme.captionColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        lockIcon = lockIcon,
                        onClick = vpnProtocolAction,
                    )
                    TitleCaptionIconPlate(
                        stringResource(AppResourceIds.auto_connect),
                        colorResource(theme.titleColor),
                        autoConnectPlateCaption,
                        colorResource(theme.captionColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        lockIcon = lockIcon,
                        onClick = autoConnectAction,
                    )
                    TitleCaptionIconPlate(
                        stringResource(AppResourceIds.split_tunnel),
                        colorResource(theme.titleColor),
                        alreTiaCaption,
                        colorResource(theme.captionColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        lockIcon = lockIcon,
                        onClick = alreTiaAction,
                    )
                    // The switch plate appears only when the view model does not hide it and
                    // FeatureGate reports disabled. Either condition alone removes it.
                    if (!isAdBlockerHidden && !FeatureGate.isEnabled()) {
                        TitleAndCaptionSwitchPlate(
                            theme,
                            stringResource(AppResourceIds.ad_blocker),
                            lockIcon = lockIcon,
                            caption = stringResource(AppResourceIds.ad_blocker_caption),
                            checked = isAdBlockerEnabled,
                            onCheckedChange = adBlockerChangeAction,
                        )
                    }
                    // A thin divider, dividerHeight tall, in the theme divider colour, separating
                    // the upper plates from the kill switch plate.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(DimenTokens.dividerHeight)
                            .padding(horizontal = DimenTokens.spacingMedium)
                            .background(colorResource(theme.dividerColor)),
                    )
                    // Unlike the other three TitleCaptionIconPlate calls, this one passes an extra
                    // positional false before lockIcon.
                    TitleCaptionIconPlate(
                        stringResource(AppResourceIds.kill_switch),
                        colorResource(theme.titleColor),
                        stringResource(AppResourceIds.kill_switch_caption),
                        colorResource(theme.captionColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        false,
                        lockIcon = lockIcon,
                        onClick = nativeKillSwitchAction,
                    )
                }
            }
            // Filling the remaining size with bottom-centre alignment pushes the footer to the
            // bottom of the screen.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // A null footer draws nothing. Otherwise the text is inserted into the footer
                // format string.
                if (footerText != null) {
                    BodyText(
                        text = stringResource(AppResourceIds.vpn_settings_footer, footerText),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = DimenTokens.spacingMedium),
                    )
                }
            }
        }
    }
}

/**
 * Builds the premium route with the VPN_FEATURE_CLICKED screen name and returns the Boolean from
 * navigate.
 */
private fun navigateToFeature(
    navigationHandler: NavigationHandler,
    shieldStateProvider: ShieldStateProvider,
): Boolean =
    navigationHandler.navigate(shieldStateProvider.premiumDestination().route(Screen.VPN_FEATURE_CLICKED.name))

private fun isAlwaysOnVpnSet(context: Context): Boolean {
    // Reads the secure setting that names the always-on VPN app, or null when none is set.
    val alwaysOnVpnApp: CharSequence? = Settings.Secure.getString(context.contentResolver, "always_on_vpn_app")
    // Any non-empty value counts as set. Null or an empty string report false, which the caller
    // tracks as "off".
    return !alwaysOnVpnApp.isNullOrEmpty()
}

fun openVpnSettings(context: Context) {
    // Uses the action string of the system VPN settings screen.
    val intent = Intent("android.net.vpn.SETTINGS")
    // Needed because the context passed in may not be an Activity, and starting an activity from a
    // non-activity context requires a new task.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    ContextCompat.startActivity(context, intent, null)
}
