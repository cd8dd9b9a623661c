/*
 * Builds the VPN settings screen by gathering state from several Koin-injected view models and
 * handing plain values and callbacks to VpnSettingsScreenInternal, which only lays out the rows.
 * VpnSettingsScreen turns the flows into captions and handles every row tap. While the screen is
 * locked, each tap is tracked and then sent to the upgrade route through openVpnFeature. Dialogs
 * go through viewModel.showSheet and hideSheet and are drawn by DialogHost. A lifecycle observer
 * re-reads the system always-on VPN setting on each start below API 31, for example after
 * openVpnSettings sends the user to system settings.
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
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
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
import bottomnav.BottomNavigationApi
import components.SettingsBox
import components.SettingsSwitchBox
import connection.VpnConnectionViewModel
import dialog.DialogHost
import app.dialog.DialogType
import app.dialog.AlreTiaState
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.dividerHeight
import app.theme4.Dimens.paddingMedium
import app.domain.Screen
import app.navigation2.FeatureNavigator
import navigator.ComposeNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import protocol.ProtocolViewModel
import com.ralvidor.connect.R
import router.VpnFeatureRouter
import routes.NavigationRoutes
import slots.OutOfSlotsViewModel
import alretia.AlreTiaStatus
import theme.Theme
import app.toolbar.Toolbar
import unnamed.AppText
import unnamed.ConnectionState

/**
 * Stateful entry point that wires the screen. Every dependency has a Koin default, so callers may
 * pass their own instances instead.
 */
@SuppressLint("StringFormatInvalid")
@Composable
fun VpnSettingsScreen(
    viewModel: VpnSettingsViewModel = koinViewModel(),
    vpnConnectionViewModel: VpnConnectionViewModel = koinViewModel(),
    navigator: ComposeNavigator = koinViewModel(qualifier = named("root")),
    featureNavigator: FeatureNavigator = koinInject(),
    protocolViewModel: ProtocolViewModel = koinInject(),
    bottomNavigationApi: BottomNavigationApi = koinInject(),
    vpnFeatureRouter: VpnFeatureRouter = koinInject(),
    outOfSlotsViewModel: OutOfSlotsViewModel = koinViewModel(),
) {
    val theme by outOfSlotsViewModel.theme.collectAsStateWithLifecycle()
    val bottomCaption by viewModel.bottomCaption.collectAsStateWithLifecycle()
    val isAdBlockerEnabled by vpnConnectionViewModel.adBlockerEnabled.collectAsStateWithLifecycle()

    // Draws whatever dialog state the view model holds. The showSheet and hideSheet calls in the
    // callbacks below change that state, which opens or closes the dialog.
    DialogHost(viewModel.dialogState.collectAsStateWithLifecycle().value)

    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    val isAutoConnectEnabled = viewModel.autoConnectEnabled.collectAsStateWithLifecycle()
    val isNativeKillSwitchEnabled = viewModel.killSwitchEnabled.collectAsStateWithLifecycle()
    val selectedLocation = viewModel.selectedLocation.collectAsStateWithLifecycle()
    // Until the flow emits, this fallback with mode -1 and count 0 is used, which the
    // LaunchedEffect below maps to the split tunnel off caption.
    val alreTiaCount by viewModel.alreTiaCount.collectAsStateWithLifecycle(AlreTiaStatus(mode = -1, count = 0))
    val connectionState by vpnConnectionViewModel.connectionState.collectAsStateWithLifecycle()

    // The && binds tighter than the ||, so the caption is off when both auto connect and kill
    // switch are off, or whenever no location is selected. For example, auto connect off, kill
    // switch on and a selected location gives the on text followed by " - countryName > cityName".
    val caption = if (!isAutoConnectEnabled.value && !isNativeKillSwitchEnabled.value || selectedLocation.value == null) {
        stringResource(R.string.auto_connect_off)
    } else {
        stringResource(R.string.auto_connect_on) + " - ${selectedLocation.value?.countryName} > ${selectedLocation.value?.cityName}"
    }
    // Kept across recompositions and written only by the LaunchedEffect below. It uses
    // context.getString because that effect runs in a coroutine, where stringResource is not
    // available.
    val alreTiaPlateCaption = remember { mutableStateOf(context.getString(R.string.split_tunnel_off)) }

    val isToggleChecked by vpnConnectionViewModel.isToggleChecked.collectAsStateWithLifecycle(false)
    val isLocked by viewModel.isLocked.collectAsStateWithLifecycle()

    // Returns to the home screen and clears the back stack
    LaunchedEffect(isToggleChecked) {
        // Runs each time the flag turns true. onToggleShown is called before navigating, and
        // popUpTo(0) with inclusive clears the whole back stack so home becomes the only entry,
        // while launchSingleTop avoids a second home copy.
        if (isToggleChecked) {
            vpnConnectionViewModel.onToggleShown()
            navigator.navigate(bottomNavigationApi.homeScreen.route()) {
                launchSingleTop = true
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    }

    LaunchedEffect(alreTiaCount) {
        // The count goes in as the format argument. The when has no else branch, so a mode other
        // than -1, 0 or 1 leaves the previous caption in place.
        when (alreTiaCount.mode) {
            -1 -> alreTiaPlateCaption.value = context.getString(R.string.split_tunnel_off)

            0 -> alreTiaPlateCaption.value =
                context.getString(R.string.split_tunnel_excluded_apps, alreTiaCount.count)

            1 -> alreTiaPlateCaption.value =
                context.getString(R.string.split_tunnel_included_apps, alreTiaCount.count)
        }
    }

    // Keyed on the lifecycle, so the observer is registered again if the owner changes, and
    // onDispose removes it so it does not outlive the screen.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // Only below API 31 is the system value copied into the view model, as "on" or
                    // "off". On newer versions this observer writes nothing.
                    if (Build.VERSION.SDK_INT < 31) {
                        viewModel.setNativeKillSwitchProperty(if (isAlwaysOnVpnEnabled(context)) "on" else "off")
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

    // The Internal parameter named isAutoConnectEnabled sets the ad blocker switch's checked
    // state, so it receives the ad blocker flow. bottomCaption becomes the footer, which is shown
    // only when it is non-null.
    VpnSettingsScreenInternal(
        theme = theme,
        autoConnectPlateCaption = caption,
        alreTiaCaption = alreTiaPlateCaption.value,
        isAutoConnectEnabled = isAdBlockerEnabled,
        alreTiaCountValue = bottomCaption,
        isLocked = isLocked,
        topBarAction = {
            navigator.back()
        },
        vpnProtocolAction = {
            viewModel.trackProtocolSettingsClicked()
            if (isLocked) {
                // The tracking call above runs before the lock check, so taps are counted even
                // when they end on the upgrade screen. The same pattern holds for the other rows.
                navigator.openVpnFeature(vpnFeatureRouter = vpnFeatureRouter)
            } else {
                navigator.navigate(protocolViewModel.protocolScreen.createRoute(Screen.VPN_SETTINGS.name))
            }
        },
        autoConnectAction = {
            viewModel.trackAutoConnectClicked()
            if (isLocked) {
                navigator.openVpnFeature(vpnFeatureRouter = vpnFeatureRouter)
            } else {
                navigator.navigate(featureNavigator.autoConnectScreen.route())
            }
        },
        alreTiaAction = {
            viewModel.trackSplitTunnelingClicked()
            if (isLocked) {
                navigator.openVpnFeature(vpnFeatureRouter = vpnFeatureRouter)
            } else {
                navigator.navigate(NavigationRoutes.splitTunneling.route())
            }
        },
        nativeKillSwitchAction = {
            viewModel.trackNativeKillSwitchClicked()
            if (isLocked) {
                navigator.openVpnFeature(vpnFeatureRouter = vpnFeatureRouter)
            } else {
                // Before the kill switch dialog opens, it is tracked. Continue hides the sheet
                // first and then opens the system VPN settings, so the ON_START observer can pick
                // up any change when the user comes back.
                viewModel.trackProtocolPopupShown()

                viewModel.showSheet(
                    AlreTiaState(
                        showDialog = true,
                        dialogType = DialogType.NATIVE_KILL_SWITCH,
                        onConfirm = {
                            viewModel.trackProtocolPopupContinue()
                            viewModel.hideSheet()
                            openVpnSettings(context)
                        },
                        onCancel = {
                            viewModel.trackProtocolPopupClose()
                            viewModel.hideSheet()
                        },
                        onDismiss = {
                            viewModel.trackProtocolPopupClose()
                            viewModel.hideSheet()
                        }
                    )
                )
            }
        },
        adBlockerChangeAction = {
            if (isLocked) {
                navigator.openVpnFeature(vpnFeatureRouter = vpnFeatureRouter)
            } else if ((connectionState != ConnectionState.CONNECTED) && (connectionState != ConnectionState.CONNECTING) && (connectionState != ConnectionState.CONFIGURATION)) {
                viewModel.setAdBlockerProperty(if (it) "on" else "off")
                viewModel.trackAdBlockerSwitch(if (it) "on" else "off")
                vpnConnectionViewModel.setToggle(it, false)
            } else {
                viewModel.trackReconnectBannerShown()
                // The dialog callbacks capture it, the checked value the user asked for, and apply
                // it only on confirm. Cancel just hides the sheet, so the property stays unchanged
                // and the switch keeps showing the flow's value.
                viewModel.showSheet(
                    AlreTiaState(
                        showDialog = true, dialogType = DialogType.NEED_RECONNECT,
                        onConfirm = {
                            viewModel.trackReconnectConfirmed()
                            viewModel.hideSheet()
                            viewModel.setAdBlockerProperty(if (it) "on" else "off")
                            viewModel.trackAdBlockerSwitch(if (it) "on" else "off")
                            vpnConnectionViewModel.setToggle(it, true)
                        },
                        onCancel = {
                            viewModel.trackReconnectCanceled()
                            viewModel.hideSheet()
                        },
                    )
                )
            }
        }
    )

}

@Composable
fun VpnSettingsScreenInternal(
    theme: Theme,
    autoConnectPlateCaption: String,
    alreTiaCaption: String,
    isAutoConnectEnabled: Boolean,
    alreTiaCountValue: String?,
    isLocked: Boolean,
    topBarAction: () -> Unit,
    vpnProtocolAction: () -> Unit,
    autoConnectAction: () -> Unit,
    alreTiaAction: () -> Unit,
    nativeKillSwitchAction: () -> Unit,
    adBlockerChangeAction: (Boolean) -> Unit,
) {
    // Recomputed only when isLocked changes, and not when theme changes. It is the theme's lock
    // icon while locked and null otherwise, and the same value goes to every row.
    val badgeValue by remember(isLocked) { mutableStateOf(if (isLocked) theme.lockIcon else null) }
    val backgroundColor = colorResource(theme.backgroundColor)

    // The content padding from Scaffold is applied first, then medium padding on the start, top
    // and end. The bottom inset comes from navigationBarsPadding.
    Scaffold(
        topBar = {
            Toolbar(
                stringResource(R.string.vpn_settings_title),
                colorResource(theme.backgroundColor),
                theme,
                Modifier.statusBarsPadding(),
                topBarAction
            )
        },
        backgroundColor = backgroundColor
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor))
                .padding(padding)
                .padding(start = paddingMedium, top = paddingMedium, end = paddingMedium)
                .navigationBarsPadding()
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(cornerRadius),
                backgroundColor = colorResource(theme.surfaceColor)
            ) {
                // The rows are drawn in a fixed order: protocol, auto connect, split tunneling, ad
                // blocker, then kill switch. Only the last row passes showDivider = false.
                Column(modifier = Modifier.background(colorResource(theme.surfaceColor))) {
                    // vpn protocol
                    SettingsBox(
                        stringResource(R.string.vpn_protocol),
                        colorResource(theme.primaryTextColor),
                        stringResource(R.string.vpn_protocol_caption),
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        badge = badgeValue,
                        onClick = vpnProtocolAction
                    )
                    // auto connect
                    SettingsBox(
                        stringResource(R.string.auto_connect),
                        colorResource(theme.primaryTextColor),
                        autoConnectPlateCaption,
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        badge = badgeValue,
                        onClick = autoConnectAction
                    )
                    // split tunneling
                    SettingsBox(
                        stringResource(R.string.split_tunneling),
                        colorResource(theme.primaryTextColor),
                        alreTiaCaption,
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        badge = badgeValue,
                        onClick = alreTiaAction
                    )
                    // ad blocker
                    SettingsSwitchBox(
                        theme,
                        stringResource(R.string.ad_blocker),
                        badge = badgeValue,
                        subtitle = stringResource(R.string.ad_blocker_caption),
                        checked = isAutoConnectEnabled,
                        onCheckedChange = adBlockerChangeAction
                    )
                    // A one-line divider drawn after the switch row, which takes no divider color
                    // argument unlike the SettingsBox rows.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dividerHeight)
                            .padding(horizontal = paddingMedium)
                            .background(colorResource(theme.dividerColor))
                    )
                    // native kill switch
                    SettingsBox(
                        stringResource(R.string.native_kill_switch),
                        colorResource(theme.primaryTextColor),
                        stringResource(R.string.native_kill_switch_caption),
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        showDivider = false,
                        badge = badgeValue,
                        onClick = nativeKillSwitchAction
                    )
                }
            }
            // Fills the space left under the card and pins the footer to the bottom center.
            // Nothing is drawn inside it when alreTiaCountValue is null.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                if (alreTiaCountValue != null) {
                    AppText(
                        stringResource(R.string.vpn_settings_footer, alreTiaCountValue),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = paddingMedium)
                    )
                }
            }
        }
    }
}

/**
 * Opens the upgrade route with VPN_FEATURE_CLICKED as its source name and returns navigate's
 * Boolean result, which every caller in this screen ignores.
 */
private fun ComposeNavigator.openVpnFeature(
    vpnFeatureRouter: VpnFeatureRouter,
): Boolean {
    return this@openVpnFeature.navigate(
        vpnFeatureRouter.upgradeScreen.createRoute(Screen.VPN_FEATURE_CLICKED.name)
    )
}

/**
 * Reads the "always_on_vpn_app" secure setting. Any non-null, non-empty value counts as enabled,
 * whatever app it names, while null or "" gives false.
 */
private fun isAlwaysOnVpnEnabled(context: Context): Boolean {
    val alwaysOnVpn: String? =
        Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app")
    return alwaysOnVpn != null && !alwaysOnVpn.isEmpty()
}

/**
 * Starts the system VPN settings through an implicit action intent. FLAG_ACTIVITY_NEW_TASK lets
 * this start from a context that is not an Activity.
 */
fun openVpnSettings(context: Context) {
    val vpnIntent = Intent("android.net.vpn.SETTINGS")
    vpnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    ContextCompat.startActivity(context, vpnIntent, null)
}
