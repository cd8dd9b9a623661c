/*
 * Shows the auto connect settings screen. A stateless layout draws a location plate and two
 * switches, and a wrapper feeds it view-model flows and wires its callbacks. Switch taps go to the
 * view model. When the device-launch switch is tapped on API 31 and above without the battery
 * optimization exemption, the wrapper sets a loading flag and runs the view model's check on a
 * background coroutine. A lifecycle observer rereads the exemption on every resume; if the loading
 * flag is still set, it either enables app launch or only clears the flag, logging which one
 * happened.
 */
package app.autoconnect.settings

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import autoconnect.AutoConnectViewModel
import app.analytics.events.BatteryOptimizationAnalytics
import app.autoconnect.navigation.InternalAutoConnectNavigationApi
import app.compose.view.Toolbar
import app.device2.DeviceUtils
import app.dialog.AppDialog
import app.location2.Location2
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import locals.LocalAppTheme
import app.theme4.Dimens.cardCornerRadius
import app.theme4.Dimens.spacingMedium
import app.ui.interactive.TextAndSwitchPlate
import app.ui.interactive.TitleAndCaptionSwitchPlate
import app.ui.interactive.titleCaptionIconPlate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * Holds no state of its own: every shown value comes from the arguments and every tap leaves
 * through a callback, so the wrapper below decides what each switch changes.
 */
@Composable
fun AutoConnectSettingsScreenInternal(
    theme: AppTheme,
    isAutoConnectEnabled: Boolean,
    isPermissionGranted: Boolean,
    isAppLaunchEnabled: Boolean,
    selectedLocation: Location2?,
    onToolbarClick: () -> Unit,
    chooseLocationClick: () -> Unit,
    onAppLaunchClick: (enabled: Boolean) -> Unit,
    onDeviceLaunchClick: (isEnabled: Boolean) -> Unit,
    onDeviceLaunchWithOptimizationClick: (isEnabled: Boolean) -> Unit,
) {
    val background = colorResource(id = theme.screenBackground)

    Scaffold(modifier = Modifier, backgroundColor = background, topBar = {
        Toolbar(
            theme = theme,
            title = stringResource(id = R.string.settings_title),
            color = colorResource(id = theme.screenBackground),
            modifier = Modifier.statusBarsPadding(),
            onClickAction = { onToolbarClick() }
        )
    }, content = { padding ->
        Surface(
            modifier = Modifier
                .padding(padding)
                .padding(start = spacingMedium, top = spacingMedium, end = spacingMedium),
            shape = RoundedCornerShape(cardCornerRadius),
            color = colorResource(id = theme.plateBackground)
        ) {
            // Both the Surface and this Column paint plateBackground, so the rounded card keeps
            // one color; the Surface gets the scaffold padding plus spacingMedium on start, top
            // and end, and none at the bottom.
            Column(
                modifier = Modifier
                    .background(colorResource(id = theme.plateBackground)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The caption joins name and description, so a location named A with description B
                // reads "A > B"; with no location selected the caption is empty.
                val text = if (selectedLocation != null) {
                    "${selectedLocation.name} > ${selectedLocation.description}"
                } else ""
                titleCaptionIconPlate(
                    title = stringResource(id = R.string.choose_location),
                    titleColor = colorResource(id = theme.primaryText),
                    caption = text,
                    captionColor = colorResource(id = theme.secondaryText),
                    dividerColor = colorResource(id = theme.dividerColor),
                    iconRes = theme.arrowIcon,
                    iconTintRes = theme.secondaryText,
                    enabled = true,
                    clickAction = chooseLocationClick
                )
                // This switch shows the flag passed as isAutoConnectEnabled and reports through
                // onAppLaunchClick, which the wrapper binds to setAutoConnectDeviceLaunch.
                TextAndSwitchPlate(
                    text = stringResource(id = R.string.auto_connect),
                    textColor = colorResource(id = theme.primaryText),
                    checked = isAutoConnectEnabled,
                    theme = theme,
                    switchChangeAction = onAppLaunchClick
                )
                // The captioned switch, whose callback may run the battery optimization check,
                // appears only on API 31 and above while the permission is missing.
                if (!isPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Shows the same checked value as the plain switch in the else branch; only
                    // the caption, the missing divider and the callback differ.
                    TitleAndCaptionSwitchPlate(
                        theme = theme,
                        title = stringResource(id = R.string.device_launch),
                        titleColor = colorResource(id = theme.primaryText),
                        caption = stringResource(id = R.string.device_launch_caption),
                        captionColor = colorResource(id = theme.secondaryText),
                        checked = isAppLaunchEnabled,
                        dividerEnabled = false,
                        switchChangeAction = onDeviceLaunchWithOptimizationClick
                    )
                } else {
                    // Used on every API level below 31, and on API 31 and above once
                    // isPermissionGranted is true; taps here go straight to onDeviceLaunchClick
                    // with no exemption check.
                    TextAndSwitchPlate(
                        text = stringResource(id = R.string.device_launch),
                        textColor = colorResource(id = theme.primaryText),
                        checked = isAppLaunchEnabled,
                        theme = theme,
                        switchChangeAction = onDeviceLaunchClick
                    )
                }
            }
        }
    })
}

/**
 * Wires view-model flows, the exemption state and a lifecycle observer into
 * AutoConnectSettingsScreenInternal; the three dependencies default to Koin lookups, and the
 * navigator is the one registered under the "root" qualifier.
 */
@Composable
fun AutoConnectSettingsScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: AutoConnectViewModel = koinViewModel(),
    deviceUtils: DeviceUtils = koinInject(),
) {
    val theme = LocalAppTheme.current
    // Flows are collected only while the lifecycle is at least STARTED, and each emission
    // recomposes the screen with the new value.
    val deviceLaunchEnabled by viewModel.getDeviceLaunchEnabled().collectAsStateWithLifecycle()
    val appLaunchEnabled by viewModel.getAppLaunchEnabled().collectAsStateWithLifecycle()
    val autoConnectLocation by viewModel.getAutoConnectLocation().collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Seeded once from the device check. Because remember has no key, later changes arrive only
    // through the ON_RESUME branch, which runs only on API 31 and above.
    var isPermissionEnabled by remember { mutableStateOf(deviceUtils.isIgnoringBatteryOptimizations(context)) }
    // A delegated State read: every access, including the one inside the observer lambda, reads
    // the current loading flag, not a value captured at composition.
    val isLocationEnabled by remember { viewModel.getLoadingState() }
    val scope = rememberCoroutineScope()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()

    // Keyed by the lifecycle, so a new lifecycle owner removes the old observer and adds a fresh
    // one.
    DisposableEffect(lifecycle) {
        // Adding an observer replays the events up to the lifecycle's current state, so ON_CREATE,
        // and ON_RESUME if the screen is already resumed, also fire on attach; screen-shown
        // tracking therefore runs each time the observer is added.
        val lifecycleEventObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Refresh the permission state whenever the screen resumes
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Writing this state recomposes the screen, so once the exemption is
                        // granted the captioned switch gives way to the plain one.
                        isPermissionEnabled = deviceUtils.isIgnoringBatteryOptimizations(context)
                        // The loading flag marks a check started from the switch. With the
                        // exemption now granted and the flag set, app launch is enabled; with the
                        // flag set but the exemption still missing, only the flag is cleared.
                        if (isPermissionEnabled && isLocationEnabled) {
                            BatteryOptimizationAnalytics.trackSystemPopupClicked(true)
                            viewModel.apply {
                                setLoading(false)
                                setAutoConnectAppLaunch(true)
                            }
                        } else if (isLocationEnabled) {
                            viewModel.setLoading(false)
                            BatteryOptimizationAnalytics.trackSystemPopupClicked(false)
                        }
                    }
                }

                Lifecycle.Event.ON_CREATE -> {
                    viewModel.trackAutoConnectScreenShown()
                }

                else -> {

                }
            }
        }
        lifecycle.addObserver(lifecycleEventObserver)
        // Returned as the effect's result, so the observer is removed when the effect leaves
        // composition or its key changes.
        LifecycleObserverDisposable(
            lifecycle,
            lifecycleEventObserver
        )
    }

    AppDialog(dialogState)

    AutoConnectSettingsScreenInternal(
        theme = theme,
        isAutoConnectEnabled = deviceLaunchEnabled,
        isPermissionGranted = isPermissionEnabled,
        isAppLaunchEnabled = appLaunchEnabled,
        selectedLocation = autoConnectLocation,
        onToolbarClick = { navigator.canNavigate() },
        chooseLocationClick = {
            viewModel.trackAutoConnectLocationListClicked()
            navigator.navigate(InternalAutoConnectNavigationApi.getNavigationApi().route())
        },
        onAppLaunchClick = viewModel::setAutoConnectDeviceLaunch,
        onDeviceLaunchClick = viewModel::setAutoConnectAppLaunch,
        onDeviceLaunchWithOptimizationClick = {
            if (appLaunchEnabled) {
                // App launch is already on, so the change is applied without the exemption check.
                viewModel.setAutoConnectAppLaunch(it)
            } else if (isPermissionEnabled) {
                // The exemption is already granted, so the change is applied directly here too.
                viewModel.setAutoConnectAppLaunch(it)
            } else {
                // Set before the check so that the next ON_RESUME knows a check is pending and
                // settles it.
                viewModel.setLoading(true)
                // The check runs on Default, off the main thread. If it returns false the switch
                // change is applied here; if it returns true nothing is set, and the loading flag
                // waits for ON_RESUME to resolve it.
                scope.launch(Dispatchers.Default) {
                    if (!viewModel.checkBatteryOptimization(
                            context = context, deviceUtils = deviceUtils
                        )
                    ) {
                        viewModel.setAutoConnectAppLaunch(it)
                    }
                }
            }
        },
    )
}
