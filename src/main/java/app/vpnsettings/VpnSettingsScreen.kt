/*
 * Builds the VPN settings screen in two layers. A stateful wrapper reads flows from two view
 * models and injected navigation APIs. A stateless layout only draws the strings it is given and
 * forwards click lambdas. The wrapper turns flow values into display text, such as the
 * auto-connect summary and the split tunneling row text, and passes these with its click handlers
 * to VpnSettingsScreenInternal. Each row click sends a tracking call first, then opens the price
 * screen when the settings are locked, or else navigates to a route or, for the kill switch row,
 * shows a dialog. Side effects run in effects keyed on their inputs: a home redirect, a summary
 * text update and a lifecycle observer that reports the system always-on VPN state.
 */
package app.vpnsettings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velverex.navigation.InternalSettingsNavigationApiImpl
import androidx.compose.material.Icon
import app.autoconnect.navigation.AutoConnectNavigationApi
import app.compose.view.Toolbar
import app.navigation2.FeatureNavigatorViewModel
import app.ui.interactive.CustomRippleButton
import app.ui.interactive.titleCaptionIconPlate
import feature.BottomBarHolderApi
import oz.CancelFlowRouteProvider
import settingsapi.SettingsNavigationApi
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.theme4.Dimens.cardCornerRadius
import app.theme4.Dimens.dividerHeight
import app.theme4.Dimens.iconSize
import app.theme4.Dimens.spacingMedium
import app.theme4.Dimens.spacingSmall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import com.ralvidor.connect.R
import theme.AppTheme
import themes.DefaultAppTheme
import locals.LocalAppTheme
import unnamed.AppText
import app.vpn.di.VpnViewModel

/**
 * Collects state, builds the click handlers and hands all drawing to VpnSettingsScreenInternal.
 * Every dependency defaults to a Koin lookup, with the navigator resolved under the "root"
 * qualifier, and any of them can be passed in instead.
 */
@Composable
fun VpnSettingsScreen(
    viewModel: VpnSettingsViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    networkNavigation: AutoConnectNavigationApi = koinInject(),
    addDisallowedApplicationInteractor: SettingsNavigationApi = koinInject(),
    homeNavigation: BottomBarHolderApi = koinInject(),
    premiumNavigation: CancelFlowRouteProvider = koinInject(),
) {
    val theme = LocalAppTheme.current
    val clipboardManager = LocalClipboardManager.current
    val coroutineScope = rememberCoroutineScope()
    // appVersion becomes the version parameter of the layout; when it is null the bottom button
    // shows neither the copy icon nor the version text.
    val appVersion by viewModel.appVersion.collectAsStateWithLifecycle()
    vpnViewModel.vpnState().collectAsStateWithLifecycle()
    val isLocked by viewModel.isLocked.collectAsStateWithLifecycle()
    // The dialog is driven entirely by dialogState, so showDialog and dismissDialog on the view
    // model are what open and close it; nothing here keeps its own dialog flag.
    AppDialog(viewModel.dialogState.collectAsStateWithLifecycle().value)
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // These three states together decide autoConnectSummary below.
    val autoConnectOnWifi = viewModel.autoConnectEnabled.collectAsStateWithLifecycle()
    val autoConnectOnAppLaunch = viewModel.appLaunchEnabled.collectAsStateWithLifecycle()
    val autoConnectServer = viewModel.autoConnectState.collectAsStateWithLifecycle()
    // The initial SettingsSummary(-1, 0) means that until the flow emits, the split tunneling row
    // shows its off text, which matches the starting value of alreTiaText.
    val alreTiaState by viewModel.settingsSummary.collectAsStateWithLifecycle(SettingsSummary(-1, 0))
    vpnViewModel.connectionState.collectAsStateWithLifecycle()

    // Because && binds tighter than ||, the summary is off when both toggles are off or when no
    // server is chosen. For example, Wi-Fi on, app launch off and a server with name "A" and
    // description "B" gives the on title followed by " - A > B"; Wi-Fi on with a null server gives
    // the off text.
    val autoConnectSummary =
        if (!autoConnectOnWifi.value && !autoConnectOnAppLaunch.value || autoConnectServer.value == null) {
            stringResource(R.string.auto_connect_off)
        } else {
            val title = stringResource(R.string.auto_connect_on)
            "$title - ${autoConnectServer.value?.name} > ${autoConnectServer.value?.description}"
        }

    // Kept in remembered state rather than computed inline because the LaunchedEffect below
    // rewrites it whenever the summary changes; it starts with the off text so the first frame
    // already has a value.
    val alreTiaText = remember { mutableStateOf(context.getString(R.string.split_tunneling_off)) }
    val shouldNavigateHome by vpnViewModel.navigateHome.collectAsStateWithLifecycle(false)

    // Keyed on the flag, so the block reruns only when the value changes, and a false value does
    // nothing.
    LaunchedEffect(shouldNavigateHome) {
        if (shouldNavigateHome) {
            vpnViewModel.onNavigatedHome()
            // Clears the whole back stack before opening the home screen
            navigator.navigate(homeNavigation.createBottomBar().route()) {
                // launchSingleTop keeps a second copy of the home route from being placed on top
                // of an existing one.
                launchSingleTop = true
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Mode -1 means split tunneling is off; 0 and 1 show the number of affected apps
    LaunchedEffect(alreTiaState) {
        // Modes other than -1, 0 or 1 match no branch and leave the previous text in place.
        // appCount fills the format argument, so mode 0 with appCount 3 shows the excluded-apps
        // string formatted with 3.
        when (alreTiaState.mode) {
            -1 -> alreTiaText.value = context.getString(R.string.split_tunneling_off)
            0 -> alreTiaText.value =
                context.getString(R.string.split_tunneling_excluded_apps, alreTiaState.appCount)
            1 -> alreTiaText.value =
                context.getString(R.string.split_tunneling_included_apps, alreTiaState.appCount)
        }
    }

    // Keyed on lifecycle, so if the lifecycle owner changes, onDispose removes the old observer
    // and a fresh one is registered; removing it on dispose stops the observer from outliving the
    // screen.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // Tracking only happens below Android 12 (API level S); from S upward no call
                    // is made. The check repeats on every ON_START, such as each time the screen
                    // comes back to the foreground.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        viewModel.trackNativeKillSwitch(if (isAlwaysOnVpnEnabled(context)) "on" else "off")
                    }
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Wrapped in remember with no keys, so the same lambda instance is passed on every
    // recomposition. All four row handlers follow the same order: track the click, then open the
    // price screen when locked or the feature route otherwise.
    val onVpnSettingsClick: () -> Unit = remember {
        {
            viewModel.trackProtocolClicked()
            if (isLocked) {
                openPremium(navigator, premiumNavigation)
            } else {
                navigator.navigate(addDisallowedApplicationInteractor.vpnProtocolDestination("VPN_SETTINGS").route())
            }
        }
    }
    val onNetworkClick: () -> Unit = remember {
        {
            viewModel.trackAutoConnectClicked()
            if (isLocked) {
                openPremium(navigator, premiumNavigation)
            } else {
                navigator.navigate(networkNavigation.routeProvider().route())
            }
        }
    }
    val onAdvancedClick: () -> Unit = remember {
        {
            viewModel.trackSplitTunnelingClicked()
            if (isLocked) {
                openPremium(navigator, premiumNavigation)
            } else {
                navigator.navigate(InternalSettingsNavigationApiImpl.alreTiaProvider().route())
            }
        }
    }
    val onKillSwitchClick: () -> Unit = remember {
        {
            viewModel.trackKillSwitchClicked()
            if (isLocked) {
                openPremium(navigator, premiumNavigation)
            } else {
                // The popup-shown event is sent only on the unlocked path, just before the dialog
                // state is set.
                viewModel.trackKillSwitchPopupShown()
                // Confirm, cancel and outside dismissal all call dismissDialog. Only confirm goes
                // on to the system VPN settings, and both other paths are tracked as closed.
                // The dialog's "turn off" button runs onNegativeAction and "do it later"
                // onPositiveAction, so confirm is the negative action.
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.NATIVE_KILL_SWITCH,
                        onNegativeAction = {
                            viewModel.trackKillSwitchPopupContinued()
                            viewModel.dismissDialog()
                            openVPNSettings(context)
                        },
                        onPositiveAction = {
                            viewModel.trackKillSwitchPopupClosed()
                            viewModel.dismissDialog()
                        },
                        onDismissAction = {
                            viewModel.trackKillSwitchPopupClosed()
                            viewModel.dismissDialog()
                        },
                    )
                )
            }
        }
    }
    // fetchUserData runs on Dispatchers.IO, then the result is copied to the clipboard back on the
    // scope's dispatcher. The scope comes from rememberCoroutineScope, so a pending fetch is
    // cancelled when the screen leaves composition.
    val onVersionClick: () -> Unit = remember {
        {
            coroutineScope.launch {
                val userData = withContext(Dispatchers.IO) { viewModel.fetchUserData() }
                clipboardManager.setText(AnnotatedString(userData))
            }
        }
    }
    val onBack: () -> Unit = remember { { navigator.canNavigate() } }

    VpnSettingsScreenInternal(
        theme,
        autoConnectSummary,
        alreTiaText.value,
        isLocked,
        appVersion,
        onBack,
        onVpnSettingsClick,
        onNetworkClick,
        onAdvancedClick,
        onKillSwitchClick,
        onVersionClick,
    )
}

/**
 * Driven only by its parameters, so it can be called with no arguments and then shows a locked
 * state, "Off" summaries and version "1.0.0". The four rows share one card, with titles and
 * captions from string resources except the two summaries passed in, and the version button sits
 * at the bottom of the remaining space.
 */
@Composable
fun VpnSettingsScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    autoConnectSummary: String = "Off",
    alreTiaSummary: String = "Off",
    isLocked: Boolean = true,
    version: String? = "1.0.0",
    onBack: () -> Unit = {},
    onVpnSettingsClick: () -> Unit = {},
    onNetworkClick: () -> Unit = {},
    onAdvancedClick: () -> Unit = {},
    onKillSwitchClick: () -> Unit = {},
    onVersionClick: () -> Unit = {},
) {
    // Keyed on isLocked, so the value is recomputed when the lock changes: the theme's lock icon
    // when locked, null when unlocked. This same value goes to every row as titleIconRes.
    val lockIcon by remember(isLocked) { mutableStateOf(if (isLocked) theme.lockIcon else null) }
    Scaffold(
        topBar = {
            Toolbar(
                theme,
                stringResource(R.string.vpn_settings_screen_title),
                colorResource(theme.background),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = onBack,
            )
        },
        backgroundColor = colorResource(theme.background),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.background))
                .padding(padding)
                .padding(start = spacingMedium, top = spacingMedium, end = spacingMedium)
                .navigationBarsPadding()
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(cardCornerRadius),
                backgroundColor = colorResource(theme.cardColor),
            ) {
                // The inner Column repeats the card color as its background, so the rows draw on
                // the same color as the card.
                Column(modifier = Modifier.background(colorResource(theme.cardColor))) {
                    titleCaptionIconPlate(
                        stringResource(R.string.vpn_settings_title),
                        colorResource(theme.textColor),
                        stringResource(R.string.vpn_settings_description),
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        theme.secondaryTextColor,
                        titleIconRes = lockIcon,
                        clickAction = onVpnSettingsClick,
                    )
                    titleCaptionIconPlate(
                        stringResource(R.string.internal_network_title),
                        colorResource(theme.textColor),
                        autoConnectSummary,
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        theme.secondaryTextColor,
                        titleIconRes = lockIcon,
                        clickAction = onNetworkClick,
                    )
                    titleCaptionIconPlate(
                        stringResource(R.string.vpn_settings_item_advanced),
                        colorResource(theme.textColor),
                        alreTiaSummary,
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        theme.secondaryTextColor,
                        titleIconRes = lockIcon,
                        clickAction = onAdvancedClick,
                    )
                    // Draws a dividerHeight line between the first three rows and the row wired to
                    // onKillSwitchClick; that last row passes showDivider = false because it ends
                    // the card.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dividerHeight)
                            .padding(horizontal = spacingMedium)
                            .background(colorResource(theme.dividerColor))
                    )
                    titleCaptionIconPlate(
                        stringResource(R.string.internal_five_title),
                        colorResource(theme.textColor),
                        stringResource(R.string.internal_five_description),
                        colorResource(theme.secondaryTextColor),
                        colorResource(theme.dividerColor),
                        theme.arrowIcon,
                        theme.secondaryTextColor,
                        showDivider = false,
                        titleIconRes = lockIcon,
                        clickAction = onKillSwitchClick,
                    )
                }
            }
            // fillMaxSize on the Box takes the space left under the card, and BottomCenter pushes
            // the version button to its bottom edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                CustomRippleButton(
                    onVersionClick,
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onVersionClick),
                    colorResource(theme.buttonColor),
                ) {
                    // The two weight(1f) spacers take equal shares of the free width, which
                    // centres the copy icon and version text between them; when version is null
                    // only the spacers remain and the button has no visible content.
                    Spacer(modifier = Modifier.weight(1f))
                    if (version != null) {
                        Icon(
                            ImageVector.vectorResource(id = R.drawable.ic_copy),
                            null,
                            Modifier.size(iconSize),
                            colorResource(theme.textColor),
                        )
                        Spacer(modifier = Modifier.width(spacingSmall))
                        // version_format receives the version string as its format argument, so
                        // "1.0.0" is placed into the string's placeholder.
                        AppText(
                            stringResource(R.string.version_format, version),
                            colorResource(theme.textColor),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(vertical = spacingMedium),
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Opens the price screen with the "VPN_FEATURE_CLICKED" argument, shared by every locked row
 * click; it returns the Boolean from navigate, which the click handlers ignore.
 */
private fun openPremium(navigator: FeatureNavigatorViewModel, premiumNavigation: CancelFlowRouteProvider): Boolean =
    navigator.navigate(premiumNavigation.priceScreenNavType("VPN_FEATURE_CLICKED").route())

/**
 * Reads the "always_on_vpn_app" value from the secure settings table; a null or empty value counts
 * as off and any other string as on.
 */
private fun isAlwaysOnVpnEnabled(context: Context): Boolean {
    val alwaysOnVpn = Settings.Secure.getString(context.contentResolver, "always_on_vpn_app")
    return !alwaysOnVpn.isNullOrEmpty()
}

/**
 * Opens the system VPN settings through the "android.net.vpn.SETTINGS" action.
 * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is started from a
 * Context that is not an Activity.
 */
fun openVPNSettings(context: Context) {
    val intent = Intent("android.net.vpn.SETTINGS").apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    ContextCompat.startActivity(context, intent, null)
}
