/*
 * Shows the antivirus settings screen and connects its switches, buttons and dialogs to
 * AntivirusViewModel. AntivirusSettingsScreen collects the view model's flows into state and
 * builds one remembered callback per control. It passes both to AntivirusSettingsScreenInternal,
 * which only lays out the page. On Android 12 and later, toggles may first show a
 * battery-optimization prompt, then call toggleBelmeTix or applyScheduledScan. Those save settings
 * and start, stop or schedule background work. A lifecycle observer finishes choices left pending
 * while the user was in system settings, and every dialog goes through the view model's dialog
 * state, drawn by one DialogHost.
 */
package antivirus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.coroutineScope
import androidx.navigation.compose.currentBackStackEntryAsState
import com.obvivik.ScanAlarm
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import app.filepermission.FilePermissionViewModel
import app.filepermission.checkOrRequestPermission
import app.filepermission.createStorageSettingsIntent
import app.dialog.AppDialog as DialogHost
import app.dialog.DialogState
import app.dialog.DialogType
import feature.BottomBarHolderApi as BottomBarHolder
import locals.LocalAppTheme
import fy.LocalIsTablet
import app.settings2.DebugMetrics
import app.settings2.toFloatDp
import app.base.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import antivirus.notification.AntivirusNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import belmetix.cancelAlarm
import belmetix.scheduleAlarm
import belmetix.startBelmeTix
import belmetix.stopBelmeTix
import app.analytics.events.PermissionState
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import antivirusapi.AntivirusRootNavigationApi
import theme.AppTheme
import app.scan.LastScanResult
import app.scan.ScanStatus
import app.scan.ScheduledScanSettings
import app.navigation2.FeatureNavigatorViewModel
import app.device2.DeviceUtils
import unnamed.BodyText
import app.theme4.Dimens
import app.ui.interactive.InteractiveElements
import shieldstate.TalleVikShieldState as Active
import shieldstate.FallbackShieldState as Subscribed
import shieldstate.ErrorShieldState as Trial
import app.config.isFlavor as isBuildFlavor
import app.compose.view.Toolbar
import com.ralvidor.connect.R

/**
 * Stateless layout driven only by its parameters; the defaults let it render without a view model.
 * Callbacks map by position, not by name: onScanToggle is the scheduled-scan plate click,
 * onDismissAction its switch, onAction2 and onAction3 the second and third switches, onAction4
 * "scan now", onAction5 "scan options", onAction6 the toolbar action, and onBackAction the threats
 * card action. scheduleLabelId is treated as a threat count: above zero it selects the threats
 * card and the warning gradient.
 */
@Composable
fun AntivirusSettingsScreenInternal(
    theme: AppTheme = LocalAppTheme.current,
    show: Boolean = LocalIsTablet.current,
    isSwitchOn: Boolean = true,
    isStorageOn: Boolean = true,
    isRealtimeOn: Boolean = true,
    isScanOn: Boolean = true,
    lastScanMillis: Long? = System.currentTimeMillis(),
    scanStatus: LastScanResult? = LastScanResult(ScanStatus.NOT_COMPLETED, true, 1000L, 10, 100),
    scheduleLabelId: Int? = 0,
    scheduled: ScheduledScanSettings? = ScheduledScanSettings(true, "12", "30", System.currentTimeMillis()),
    locale: Locale = Locale.getDefault(),
    onScanToggle: () -> Unit = {},
    onDismissAction: (Boolean) -> Unit = {},
    onBackAction: () -> Unit = {},
    onAction2: (Boolean) -> Unit = {},
    onAction3: (Boolean) -> Unit = {},
    onAction4: () -> Unit = {},
    onAction5: () -> Unit = {},
    onAction6: () -> Unit = {}
) {

    val context = LocalContext.current

    // The width places the gradient center at the horizontal middle of the top edge. It is
    // converted with toFloatDp, the same call used for the gradient radius, so both are in one
    // unit.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp.toFloatDp(context)

    val scrollState = rememberScrollState()

    // Цвет градиента зависит от состояния защиты
    val gradientColor by remember(scheduleLabelId, isSwitchOn, scanStatus, theme) {
        // Keyed on the four inputs, so a new mutable state, and with it a new color resource id,
        // is created whenever any of them changes; selectScanInterval holds the rules.
        mutableIntStateOf(selectScanInterval(scheduleLabelId, isSwitchOn, scanStatus, theme))
    }

    // Two backgrounds are stacked: first the solid theme color, then a radial gradient from
    // gradientColor to that same color over a 240 dp radius, so the glow fades into the page.
    // systemBarsPadding comes before verticalScroll, so the backgrounds fill the whole screen
    // while the scrolling content stays inside the system bar insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .background(
                Brush.radialGradient(
                    colors = listOf(colorResource(gradientColor), colorResource(theme.backgroundColor)),
                    center = Offset(screenWidth / 2, 0f),
                    radius = 240.dp.toFloatDp(context)
                )
            )
            .systemBarsPadding()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The toolbar action is onAction6; AntivirusSettingsScreen passes onBack, so it behaves
        // like the system back button.
        Toolbar(
            theme = theme,
            title = stringResource(R.string.antivirus_settings_title),
            color = Color.Transparent,
            onClickAction = onAction6,
        )

        // The status card is chosen by priority inside ResolveAntivirusState; onBackAction reaches
        // only the threats-found card.
        ResolveAntivirusState(scanStatus, scheduleLabelId, isSwitchOn, theme, onBackAction)

        Spacer(Modifier.weight(1f))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.horizontalPadding)
        ) {
            Spacer(Modifier.height(Dimens.sectionSpacing))

            val scheduledTitle = stringResource(R.string.scheduled_scan_title)
            val scheduledCaption = stringResource(R.string.scheduled_scan_caption)
            // With no schedule there is no time to show, so the plate gets an empty sub-caption
            // and its switch reads as off.
            val scheduledTime = if (scheduled == null) {
                null
            } else {
                // formatTime follows the device's 12/24-hour setting, so the caption matches the
                // picker style the screen opens.
                stringResource(R.string.scheduled_scan_time, formatTime(scheduled.millis, locale, context))
            }

            // onClick gets onScanToggle and action gets onDismissAction; in
            // AntivirusSettingsScreen these are the time picker and the scheduled-scan toggle.
            InteractiveElements.titleCaptionClickableSwitchPlate(
                theme = theme,
                title = scheduledTitle,
                caption = scheduledCaption,
                subCaption = scheduledTime ?: "",
                switchIsOn = scheduled?.enabled ?: false,
                onClick = onScanToggle,
                action = onDismissAction
            )

            Spacer(Modifier.height(Dimens.itemSpacing))

            // The switch shows isStorageOn and reports through onAction2; AntivirusSettingsScreen
            // fills these with the realtime status and onBelmeTixToggle.
            InteractiveElements.titleCaptionSwitchPlate(
                theme = theme,
                title = stringResource(R.string.real_time_protection_title),
                caption = stringResource(R.string.real_time_protection_caption),
                switchIsOn = isStorageOn,
                action = onAction2
            )

            Spacer(Modifier.height(Dimens.itemSpacing))

            // The switch shows on only when both flags hold. In AntivirusSettingsScreen these are
            // the storage-scan setting and file permission, so a saved "on" setting with revoked
            // permission still shows off.
            InteractiveElements.titleCaptionSwitchPlate(
                theme = theme,
                title = stringResource(R.string.storage_scan_title),
                caption = stringResource(R.string.storage_scan_caption),
                switchIsOn = (isRealtimeOn && isScanOn),
                action = onAction3
            )
        }

        Spacer(Modifier.height(Dimens.sectionSpacing))

        // With no recorded scan the whole date line is left out, not shown blank.
        if (lastScanMillis != null) {
            BodyText(
                text = stringResource(R.string.last_scan_date, formatDateTime(lastScanMillis, locale, context)),
                color = colorResource(theme.captionColor),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = Dimens.horizontalPadding)
            )
        }

        Spacer(Modifier.height(Dimens.horizontalPadding))

        // show defaults to the tablet flag and selects the larger maximum button height; the
        // outlined button below uses the same rule.
        InteractiveElements.filledButton(
            text = stringResource(R.string.scan_now),
            color = colorResource(theme.primaryColor),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = if (show) Dimens.largeButtonMaxHeight else Dimens.buttonMaxHeight)
                .padding(horizontal = Dimens.horizontalPadding),
            onClick = onAction4
        )

        Spacer(Modifier.height(Dimens.buttonSpacing))

        InteractiveElements.rectangularButton(
            text = stringResource(R.string.scan_options),
            textColor = colorResource(theme.primaryColor),
            borderColor = colorResource(theme.primaryColor),
            backgroundColor = Color.Unspecified,
            modifier = Modifier
                .heightIn(max = if (show) Dimens.largeButtonMaxHeight else Dimens.buttonMaxHeight)
                .fillMaxWidth()
                .padding(horizontal = Dimens.horizontalPadding),
            onClick = onAction5
        )

        Spacer(Modifier.height(Dimens.bottomPadding))
    }
}

/**
 * Stateful entry point. Dependencies come from Koin, including two FeatureNavigatorViewModel
 * instances keyed "root" and "antivirus". navigator handles routes out of this screen (threat
 * removal, app selection, bottom bar). navigatorForSettings handles the scanning route and always
 * clears its stack first. Every control callback is built with remember and no keys, then handed
 * to AntivirusSettingsScreenInternal.
 */
@Composable
fun AntivirusSettingsScreen(
    viewModel: AntivirusViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    navigatorForSettings: FeatureNavigatorViewModel = koinViewModel(qualifier = named("antivirus"), key = "antivirus"),
    filePermissionViewModel: FilePermissionViewModel = koinViewModel(),
    onScanSettingsClickListenerListener: AntivirusRootNavigationApi = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    deviceUtils: DeviceUtils = koinInject(),
    bottomBarHolder: BottomBarHolder = koinInject()
) {
    // Each collected value is a State read through delegation. The remembered lambdas below
    // therefore see the latest value when they run, not the value from when they were created.
    val scheduledScan by viewModel.getScanSettingsFlow().collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = LocalActivity.current
    val isBelmeTixEnabled by viewModel.getRealtimeStatusFlow().collectAsStateWithLifecycle()
    val isStorageScanEnabled by viewModel.getStorageScanFlow().collectAsStateWithLifecycle()
    // True only when a schedule exists and is enabled, realtime protection is on and storage scan
    // is on; a null schedule counts as off. derivedStateOf sits inside remember keyed on the same
    // three values.
    val isFullyProtected by remember(scheduledScan, isBelmeTixEnabled, isStorageScanEnabled) {
        derivedStateOf {
            (scheduledScan?.enabled ?: false) && isBelmeTixEnabled && isStorageScanEnabled
        }
    }
    // The flow is remembered, so the same flow instance is collected across recompositions, unlike
    // the other getters, which are called on each recomposition.
    val locale by remember { viewModel.getLocaleFlow() }.collectAsStateWithLifecycle()
    val lastScanTime by viewModel.getScanHistoryFlow().collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lastScanResult by viewModel.getScanResultFlow().collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val isFilePermissionGranted by filePermissionViewModel.permissionGranted().collectAsStateWithLifecycle()
    val threats by viewModel.getThreatsFlow().collectAsStateWithLifecycle()
    val enableAllProtectionRequest by viewModel.enableAllProtectionRequest.collectAsStateWithLifecycle()
    val openScanRequest by viewModel.getScanningState().collectAsStateWithLifecycle()
    val accessState by viewModel.getShieldSubscriptionState().collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    // Read once per context; the picker type and the scheduling mode both follow this value.
    val is24Hour = remember(context) { DateFormat.is24HourFormat(context) }
    // The three flags are read by delegation, so each read returns the current value. The two
    // pending flags are consumed in the ON_RESUME handler. awaitingExactAlarmPermission is set
    // there right after exact-alarm permission is requested.
    val pendingBelmeTix by viewModel.getBelmeTixSelected()
    val pendingScheduledScan by viewModel.getStorageScanSelected()
    val awaitingExactAlarmPermission by viewModel.getScanEnabled()
    val navController = navigator.navController
    // With no navController this stays null, and the select-app effect below finds nothing to act
    // on.
    val backStackEntryState = if (navController == null) null else navController.currentBackStackEntryAsState()

    // Opens the time picker prefilled with the saved time, or the current time, and 30 minutes
    // when no schedule exists. Example: a saved time of 14:05 gives hour "2" and "PM" in 12-hour
    // mode, or "14" and "" in 24-hour mode. The picker answers with a Pair of hour and minute in
    // 24-hour mode and a Triple that adds AM/PM otherwise. Any other value skips scheduling, but
    // the dialog is still hidden.
    val onTimeClick: () -> Unit = remember {
        {
            val calendar = Calendar.getInstance()
            calendar.time = Date(scheduledScan?.millis ?: System.currentTimeMillis())
            val hour: String
            val amPm: String
            if (!is24Hour) {
                // Calendar.HOUR runs 0–11, so a 12:xx PM time prefills the hour as "0".
                hour = calendar.get(Calendar.HOUR).toString()
                amPm = if (calendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
            } else {
                hour = calendar.get(Calendar.HOUR_OF_DAY).toString()
                amPm = ""
            }
            viewModel.logScheduledScanSetupClicked()
            viewModel.logScheduledScanPrefsClicked()
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = if (is24Hour) DialogType.SELECT_TIME_24_HOURS else DialogType.SELECT_TIME,
                    dataMap = mapOf(
                        "hour" to hour,
                        "minute" to (scheduledScan?.minute ?: "30"),
                        "am_pm" to amPm
                    ),
                    onDismissAction = { viewModel.hideDialog() },
                    onNegativeAction = { viewModel.hideDialog() },
                    onReturnAction = { value ->
                        if (is24Hour) {
                            // A value of any other type fails the safe cast and nothing is
                            // scheduled.
                            val pair = value as? Pair<*, *>
                            if (pair != null) {
                                viewModel.logScheduledScanSetup()
                                scheduleScan(
                                    pair.first.toString().toInt(),
                                    pair.second.toString().toInt(),
                                    is24 = is24Hour,
                                    viewModel = viewModel,
                                    context = context,
                                )
                                // Отмечаем изменение, если выбранное время отличается от текущего
                                if (hour.toInt() != pair.first.toString().toInt() ||
                                    scheduledScan?.minute?.toInt() != pair.second.toString().toInt()
                                ) {
                                    viewModel.logScheduledScanModeChanged("changed")
                                }
                            }
                        } else {
                            val triple = value as? Triple<*, *, *>
                            if (triple != null) {
                                viewModel.logScheduledScanSetup()
                                scheduleScan(
                                    triple.first.toString().toInt(),
                                    triple.second.toString().toInt(),
                                    triple.third.toString(),
                                    is24Hour,
                                    viewModel,
                                    context,
                                )
                                // In 12-hour mode the AM/PM string is compared too, so moving from
                                // 2 PM to 2 AM logs a change. With no saved schedule the minute is
                                // null, which never equals the picked minute, so any pick logs
                                // "changed".
                                if (hour.toInt() != triple.first.toString().toInt() ||
                                    scheduledScan?.minute?.toInt() != triple.second.toString().toInt() ||
                                    triple.third != amPm
                                ) {
                                    viewModel.logScheduledScanModeChanged("changed")
                                }
                            }
                        }
                        viewModel.hideDialog()
                    },
                )
            )
        }
    }

    // An enabled schedule is applied directly, which is how turning it off works. Otherwise, on
    // Android 12+ without a battery-optimization exemption, the prompt runs on Dispatchers.Default
    // first. applyScheduledScan is called only after the suspend call returns. On older versions,
    // or when exempt, the change applies at once.
    val onScheduledScanToggle: (Boolean) -> Unit = remember {
        { enabled ->
            viewModel.logScheduledScanSetupClicked()
            viewModel.logScheduledScanToggled(enabled)
            // The non-null assertion is needed because a delegated property cannot be smart-cast
            // after the null check.
            if (scheduledScan != null && scheduledScan!!.enabled) {
                applyScheduledScan(viewModel, scheduledScan, enabled, context, is24Hour)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isDeviceSupported(deviceUtils, context)) {
                coroutineScope.launch(Dispatchers.Default) {
                    runPermissionCheck(viewModel, deviceUtils, context, "scheduled_scan")
                    applyScheduledScan(viewModel, scheduledScan, enabled, context, is24Hour)
                }
            } else {
                applyScheduledScan(viewModel, scheduledScan, enabled, context, is24Hour)
            }
        }
    }

    // Logs, then opens the threat removal route on the root navigator.
    val onWarningClick: () -> Unit = remember {
        {
            viewModel.logViewDetailsClicked()
            navigator.navigate(onScanSettingsClickListenerListener.removeVirusRoute().route())
        }
    }

    // Same gating as the scheduled-scan toggle, keyed on whether realtime protection is currently
    // on. Turning it off never waits for the prompt; turning it on may.
    val onBelmeTixToggle: (Boolean) -> Unit = remember {
        { enabled ->
            if (isBelmeTixEnabled) {
                toggleBelmeTix(viewModel, coroutineScope, enabled, context, lifecycle)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isDeviceSupported(deviceUtils, context)) {
                coroutineScope.launch(Dispatchers.Default) {
                    runPermissionCheck(viewModel, deviceUtils, context, "real_time_protection")
                    toggleBelmeTix(viewModel, coroutineScope, enabled, context, lifecycle)
                }
            } else {
                toggleBelmeTix(viewModel, coroutineScope, enabled, context, lifecycle)
            }
        }
    }

    // Without file permission the switch never changes the setting. On Android 11+ an explanation
    // dialog appears, and its positive action marks storage as requested. Below that, both the
    // requested and start-pending flags are set without a dialog. With permission, the new value
    // is logged and saved directly.
    val onStorageScanToggle: (Boolean) -> Unit = remember {
        { enabled ->
            if (!isFilePermissionGranted) {
                viewModel.logFileAccessScreenShown()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    viewModel.showDialog(
                        DialogState(
                            show = true,
                            dialogType = DialogType.STORAGE_PERMISSION,
                            onNegativeAction = {
                                viewModel.hideDialog()
                                viewModel.logFileAccessCancelClicked()
                            },
                            onPositiveAction = { requestStoragePermission(viewModel, filePermissionViewModel) },
                        )
                    )
                } else {
                    filePermissionViewModel.setStorageRequested(true)
                    filePermissionViewModel.setStartPending(true)
                }
            } else {
                viewModel.logStorageScanModeChanged(if (enabled) "on" else "off")
                viewModel.setStorageScanEnabled(enabled)
            }
        }
    }

    val onScanOptionsClick: () -> Unit = remember {
        {
            navigator.navigate(onScanSettingsClickListenerListener.selectAppRoute().route())
        }
    }

    // Used both by the system back handler and by the toolbar action, so both follow the same
    // deep-link rule.
    val onBack: () -> Unit = remember {
        { handleDeepLink(activity, navigator, bottomBarHolder) }
    }

    BackHandler(onBack = onBack)

    // When the view model asks to open scanning, the settings navigator goes to the scanning route
    // with popUpTo(0) inclusive, which clears its whole back stack.
    LaunchedEffect(openScanRequest) {
        if (openScanRequest == true) {
            navigatorForSettings.navigate(InternalAntivirusNavigationApiImpl.scanningRoute().route()) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // The request flag is reset first, so the effect does not act twice on the same request.
    // isBelmeTixEnabled is the value captured when the effect started, before the new "true"
    // arrives. The prompt therefore appears only if realtime was off before this request, on
    // Android 12+ without an exemption.
    LaunchedEffect(enableAllProtectionRequest) {
        if (enableAllProtectionRequest == true) {
            viewModel.setEnableAllProtectionRequest(false)
            viewModel.setBelmeTixEnabled(true)
            viewModel.setScheduledScanEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !deviceUtils.isIgnoringBatteryOptimizations(context) &&
                !isBelmeTixEnabled
            ) {
                viewModel.showAntivirusPrompt(context, deviceUtils, "real_time_protection")
            }
        }
    }

    // Reruns whenever the realtime flag or the access state changes. It starts realtime protection
    // only when the flag is on and the state is one of the three listed shield states; in any
    // other state nothing is started here.
    LaunchedEffect(isBelmeTixEnabled, accessState) {
        if (isBelmeTixEnabled &&
            (accessState is Subscribed || accessState is Active || accessState is Trial)
        ) {
            startBelmeTix(context)
        }
    }

    // Tied to the lifecycle owner: ON_START reloads settings and state, and ON_RESUME finishes
    // work left pending while the user was in system settings.
    DisposableEffect(lifecycle) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    viewModel.loadScanSettings()
                    viewModel.refreshState()
                }

                Lifecycle.Event.ON_RESUME -> {
                    // deviceSupported means the app is exempt from battery optimization. The
                    // result is recorded in PermissionState on every resume before any branch
                    // runs.
                    val deviceSupported = deviceUtils.isIgnoringBatteryOptimizations(context)
                    PermissionState.setBatteryOptimizationGranted(deviceSupported)
                    if (deviceSupported) {
                        // One allow or deny event is logged per resume, no matter how many toggles
                        // were pending.
                        if (pendingBelmeTix || pendingScheduledScan) {
                            viewModel.logAllowBackgroundClicked()
                        }
                        // Each pending branch applies its toggle as "on" and then clears both
                        // pending flags.
                        if (pendingBelmeTix) {
                            toggleBelmeTix(viewModel, coroutineScope, true, context, lifecycle)
                            viewModel.setBelmeTixSelected(false)
                            viewModel.setStorageScanSelected(false)
                        }
                        if (pendingScheduledScan) {
                            applyScheduledScan(viewModel, scheduledScan, true, context, is24Hour)
                            viewModel.setBelmeTixSelected(false)
                            viewModel.setStorageScanSelected(false)
                        }
                    } else {
                        if (pendingBelmeTix || pendingScheduledScan) {
                            viewModel.logDenyBackgroundClicked()
                        }
                        // Reached when not exempt from battery optimization.
                        val sdkInt = Build.VERSION.SDK_INT
                        // Без разрешения на точные будильники защиту и расписание включить нельзя
                        if (sdkInt >= Build.VERSION_CODES.S && !deviceUtils.canScheduleExactAlarms() &&
                            (isBelmeTixEnabled || scheduledScan?.enabled == true)
                        ) {
                            // First resume without permission: the request is sent and the waiting
                            // flag is set. Next resume still without permission: realtime
                            // protection is turned off and the saved schedule is disabled. So the
                            // request is made once, and a refusal turns both features off.
                            if (!awaitingExactAlarmPermission) {
                                deviceUtils.requestExactAlarmPermission(context)
                                viewModel.setScanEnabled(true)
                            } else {
                                viewModel.setBelmeTixEnabled(false)
                                val settings = scheduledScan
                                if (settings != null) {
                                    viewModel.saveScheduledScanSettings(settings.copy(enabled = false))
                                }
                            }
                        }
                        // Once permission is granted while waiting, the pending toggles are
                        // applied as "on". The waiting flag is not changed here.
                        if (sdkInt >= Build.VERSION_CODES.S && deviceUtils.canScheduleExactAlarms() &&
                            awaitingExactAlarmPermission
                        ) {
                            if (pendingBelmeTix) {
                                toggleBelmeTix(viewModel, coroutineScope, true, context, lifecycle)
                            }
                            if (pendingScheduledScan) {
                                applyScheduledScan(viewModel, scheduledScan, true, context, is24Hour)
                            }
                        }
                    }
                }

                else -> {}
            }
        }

        // Lifecycle replays events up to the current state when an observer is added, so a screen
        // that is already resumed gets ON_START and ON_RESUME at once.
        lifecycle.addObserver(lifecycleObserver)

        // Removing the observer on dispose keeps it from outliving the composition or being added
        // twice after the lifecycle changes.
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // Used as an effect key so that a result which arrives while the screen is paused is handled
    // once the screen is resumed.
    val lifecycleState by lifecycle.currentStateAsState()

    // Shows a result dialog only for full-device scans, and only while resumed. In the debug-panel
    // flavor with a start time recorded, the duration is stored in seconds and the start time is
    // cleared. Example: a start at 10,000 ms and an end at 25,500 ms stores 15.5. The threat count
    // falls back to 0 when the list is null.
    LaunchedEffect(lastScanResult, lifecycleState) {
        if (lastScanResult == null) return@LaunchedEffect
        if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
        if (isBuildFlavor("productionWithDebugPanel") && DebugMetrics.scanStartTime != 0L) {
            DebugMetrics.lastScanDurationSeconds = (System.currentTimeMillis() - DebugMetrics.scanStartTime) / 1000f
            DebugMetrics.scanStartTime = 0L
        }
        // Copied into a local val so it can be smart-cast; the delegated property cannot be.
        val result = lastScanResult
        if (result != null && result.isFullDeviceScan) {
            // The show-result flag is cleared before the dialog is built.
            viewModel.setShowScanResult(false)
            viewModel.logScanResult(result, threats?.size ?: 0)
            if (!threats.isNullOrEmpty()) {
                viewModel.logThreatsScreenShown()
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.THREATS_DETECTED,
                        message = threats?.size.toString(),
                        onPositiveAction = {
                            viewModel.logViewThreatsDetailsClicked()
                            viewModel.hideDialog()
                            navigator.navigate(onScanSettingsClickListenerListener.removeVirusRoute().route())
                        },
                        onNegativeAction = {
                            viewModel.logIgnoreThreatsClicked()
                            viewModel.hideDialog()
                        },
                        onDismissAction = { viewModel.hideDialog() },
                    )
                )
            } else {
                // The scan time is passed in whole seconds by integer division, so 61,999 ms shows
                // as 61. Notification 999 is cancelled on both the positive and the dismiss
                // action.
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.NO_THREATS_FOUND,
                        dataMap = mapOf(
                            "scan time" to result.scanFinishedTime / 1000,
                            "scanned files" to result.scannedFilesCount,
                            "scanned apps" to result.scannedApksCount
                        ),
                        onPositiveAction = {
                            AntivirusNotifier.cancelNotification(context, 999)
                            viewModel.hideDialog()
                            viewModel.logAwesomeButtonClicked()
                        },
                        onDismissAction = {
                            AntivirusNotifier.cancelNotification(context, 999)
                            viewModel.hideDialog()
                        },
                    )
                )
            }
        }
    }

    // Draws the view model's current dialog state; every showDialog call in this document ends up
    // here.
    DialogHost(dialogState)

    // Two callbacks are passed: one shows the storage-permission dialog that opens system
    // settings, and one logs only when access is granted.
    checkOrRequestPermission(
        filePermissionViewModel,
        { showStoragePermissionWithPath(viewModel, context, filePermissionViewModel) },
        { granted ->
            if (granted) {
                viewModel.logFileAccessGranted()
            }
        }
    )

    // Logs the start and opens scanning with the settings back stack cleared.
    val onScanClick: () -> Unit = remember {
        { navigateToScanStatus(viewModel, navigatorForSettings) }
    }

    // Reads the "select_app_screen" result from the saved state of the root navigator's current
    // entry. When it is true, scanningRoute(true) opens on a cleared settings stack and the key is
    // set back to false, so the same result is not handled again.
    LaunchedEffect(backStackEntryState) {
        val selectAppScreen =
            backStackEntryState?.value?.savedStateHandle?.get<Boolean>("select_app_screen") == true
        if (selectAppScreen) {
            navigatorForSettings.navigate(InternalAntivirusNavigationApiImpl.scanningRoute(true).route()) {
                popUpTo(0) { inclusive = true }
            }
            backStackEntryState?.value?.savedStateHandle?.set("select_app_screen", false)
        }
    }

    // Arguments are matched to the plate each one drives, not to the parameter name. isStorageOn
    // gets the realtime flag, isRealtimeOn the storage-scan setting, isScanOn the file permission,
    // and scheduleLabelId the threat count, 0 when unknown.
    AntivirusSettingsScreenInternal(
        theme = theme,
        isSwitchOn = isFullyProtected,
        isStorageOn = isBelmeTixEnabled,
        isRealtimeOn = isStorageScanEnabled,
        isScanOn = isFilePermissionGranted,
        lastScanMillis = lastScanTime,
        scanStatus = lastScanResult,
        scheduleLabelId = threats?.size ?: 0,
        scheduled = scheduledScan,
        locale = locale,
        onScanToggle = onTimeClick,
        onDismissAction = onScheduledScanToggle,
        onBackAction = onWarningClick,
        onAction2 = onBelmeTixToggle,
        onAction3 = onStorageScanToggle,
        onAction4 = onScanClick,
        onAction5 = onScanOptionsClick,
        onAction6 = onBack
    )
}

/**
 * Chooses one card by priority: threats, then an unfinished scan, then incomplete protection, then
 * the protected card. Example: two threats together with an unfinished scan still show the threats
 * card. A null count counts as zero.
 */
@Composable
fun ResolveAntivirusState(
    scanStatus: LastScanResult?,
    scheduleLabelId: Int?,
    isSwitchOn: Boolean,
    theme: AppTheme,
    warningAction: () -> Unit,
) {
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp.toFloatDp(context)

    when {
        // 1. Есть заражённые файлы
        (scheduleLabelId ?: 0) > 0 -> AntivirusStatusCard(
            theme,
            AntivirusStatus.ThreatsFound(scheduleLabelId ?: 0, warningAction)
        )

        // 2. Сканирование не было выполнено
        scanStatus?.status == ScanStatus.NOT_COMPLETED -> AntivirusStatusCard(theme, AntivirusStatus.ScanRequired)

        // 3. Защита включена не полностью
        !isSwitchOn -> AntivirusStatusCard(theme, AntivirusStatus.ProtectionDisabled)

        // 4. Всё хорошо
        else -> AntivirusProtectedCard(theme)
    }
}

/**
 * Launches into the given scope, so the caller returns at once. In the turn-off case the coroutine
 * only posts a dialog, and its callbacks run later from DialogHost, outside this coroutine.
 */
fun toggleBelmeTix(
    viewModel: AntivirusViewModel,
    coroutineScope: CoroutineScope,
    enabled: Boolean,
    context: Context,
    lifecycle: Lifecycle
) {
    coroutineScope.launch {
        // Turning off needs confirmation: the setting changes and protection stops only on the
        // positive action. Turning on applies at once. stopBelmeTix runs in the
        // lifecycle's scope, not the screen's.
        if (!enabled) {
            val baseViewModel: BaseViewModel = viewModel
            baseViewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.DISABLE_REAL_TIME_PROTECTION,
                    onNegativeAction = { viewModel.hideDialog() },
                    onPositiveAction = {
                        viewModel.logBelmeTixModeChanged("off")
                        viewModel.hideDialog()
                        viewModel.setBelmeTixEnabled(enabled)
                        lifecycle.coroutineScope.launch {
                            stopBelmeTix(context)
                        }
                    },
                    onDismissAction = { viewModel.hideDialog() },
                )
            )
        } else {
            // Once the saved "on" value comes back through the flow, the effect keyed on realtime
            // status and access state may call startBelmeTix again.
            viewModel.setBelmeTixEnabled(enabled)
            startBelmeTix(context)
            viewModel.logBelmeTixModeChanged("on")
        }
    }
}

/**
 * True when the app is exempt from battery optimization. On Android 12+ a false result makes the
 * toggles show the prompt first.
 */
fun isDeviceSupported(deviceUtilsProvider: DeviceUtils, context: Context): Boolean {
    return deviceUtilsProvider.isIgnoringBatteryOptimizations(context)
}

private fun formatDateTime(timeMillis: Long, locale: Locale, context: Context): String {
    // Hours come from the device's 12/24-hour setting. KK runs 00–11, so 12:30 PM is shown as
    // 00:30 PM, with the month and day placed before a separator.
    val pattern = if (DateFormat.is24HourFormat(context)) "MMM dd, yyyy \u2022 HH:mm" else "MMM dd, yyyy \u2022 KK:mm aa"
    return SimpleDateFormat(pattern, locale).format(Date(timeMillis))
}

private fun formatTime(timeMillis: Long, locale: Locale, context: Context): String {
    // Same hour rule as formatDateTime, without the date part.
    val timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "KK:mm aa"
    return SimpleDateFormat(timeFormat, locale).format(Date(timeMillis))
}

/**
 * Builds the next occurrence of the picked time on today's calendar and moves it to tomorrow if it
 * has already passed. Example: at 15:00, a pick of 09:30 schedules tomorrow at 09:30. Seconds and
 * milliseconds keep the current values. The picked hour is stored as given, so a 12-hour pick of 2
 * PM is saved as "2". The settings are saved as enabled, then an alarm targeting ScanAlarm is
 * scheduled for the same moment.
 */
private fun scheduleScan(
    hour: Int,
    minute: Int,
    amPm: String = "",
    is24: Boolean,
    viewModel: AntivirusViewModel,
    context: Context,
) {
    val calendar = Calendar.getInstance()
    if (!is24) {
        calendar.set(Calendar.HOUR, hour)
        // Any string other than "AM", including the empty default, selects PM.
        calendar.set(Calendar.AM_PM, if (amPm == "AM") Calendar.AM else Calendar.PM)
    } else {
        calendar.set(Calendar.HOUR_OF_DAY, hour)
    }
    calendar.set(Calendar.MINUTE, minute)
    // Если время уже прошло, переносим на следующий день
    if (calendar.time.before(Date())) {
        // Calendar is lenient by default, so moving past the last day of the year rolls into the
        // next year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
    }
    val scanSettings = ScheduledScanSettings(
        enabled = true,
        hour = hour.toString(),
        minute = minute.toString(),
        millis = calendar.time.time,
    )
    viewModel.saveScheduledScanSettings(scanSettings)

    val intent = Intent(context, ScanAlarm::class.java)
    scheduleAlarm(calendar.time.time, intent, context)

}

/**
 * With a saved schedule, only the enabled flag changes; turning it off also cancels the ScanAlarm
 * alarm, while turning it on does not schedule a new one here. With no schedule, a time picker
 * opens, and a picked value goes through scheduleScan, which always saves the schedule as enabled.
 * A null value only hides the dialog. The mode change is logged before any of this, even if the
 * picker is cancelled.
 */
fun applyScheduledScan(
    viewModel: AntivirusViewModel,
    scheduled: ScheduledScanSettings?,
    enabled: Boolean,
    context: Context,
    is24: Boolean
) {
    viewModel.logScheduledScanModeChanged(if(enabled) "on" else "off")
    if (scheduled != null) {
        val updated = scheduled.copy(enabled = enabled)
        viewModel.saveScheduledScanSettings(updated)

        if (!enabled) {
            cancelAlarm(context, Intent(context, ScanAlarm::class.java))
        }
    } else {
        viewModel.showDialog(DialogState(
            show = true,
            dialogType = if (is24) DialogType.SELECT_TIME_24_HOURS else DialogType.SELECT_TIME,
            onDismissAction = { emptyAction5(viewModel) },
            onNegativeAction = { emptyAction6(viewModel) },
            onReturnAction = { value ->
            if (value != null) {
            if (scheduled != null) {
                val updated = scheduled.copy(enabled = enabled)
                viewModel.saveScheduledScanSettings(updated)
            } else {
                if (is24) {
                    viewModel.logScheduledScanSetup()
                    val pair = value as Pair<*, *>
                    scheduleScan(
                        pair.first.toString().toInt(),
                        pair.second.toString().toInt(),
                        is24 = is24,
                        viewModel = viewModel,
                        context = context,
                    )
                } else {
                    val triple = value as Triple<*, *, *>
                    viewModel.logScheduledScanSetup()
                    scheduleScan(
                        triple.first.toString().toInt(),
                        triple.second.toString().toInt(),
                        triple.third.toString(),
                        is24,
                        viewModel,
                        context,
                    )
                }
            }
        }
                viewModel.hideDialog()
        },
        ))
    }
}

/**
 * Used as the picker's dismiss action in applyScheduledScan; it only hides the dialog.
 */
private fun emptyAction5(viewModel: AntivirusViewModel) {
    viewModel.hideDialog()
}

/**
 * Used as the picker's negative action in applyScheduledScan; it only hides the dialog.
 */
private fun emptyAction6(viewModel: AntivirusViewModel) {
    viewModel.hideDialog()
}

/**
 * Shown through checkOrRequestPermission; its positive action opens system storage settings.
 */
fun showStoragePermissionWithPath(viewModel: BaseViewModel, context: Context, filePermissionViewModel: FilePermissionViewModel) {
    viewModel.showDialog(
        DialogState(
            show = true,
            dialogType = DialogType.STORAGE_PERMISSION_WITH_PATH,
            onDismissAction = { viewModel.hideDialog() },
            onPositiveAction = { grantStoragePermission(viewModel, context, filePermissionViewModel) },
            onNegativeAction = { viewModel.hideDialog() },
        )
    )
}

/**
 * Positive action of the Android 11+ explanation dialog: it hides the dialog, logs, and marks
 * storage as requested, without opening settings itself.
 */
private fun requestStoragePermission(viewModel: AntivirusViewModel, filePermissionViewModel: FilePermissionViewModel) {
    viewModel.hideDialog()
    viewModel.logFileAccessSettingsClicked()
    filePermissionViewModel.setStorageRequested(true)
}

/**
 * The dialog is hidden before the settings screen starts, and filePermissionViewModel records that
 * settings were opened.
 */
private fun grantStoragePermission(viewModel: BaseViewModel, context: Context, filePermissionViewModel: FilePermissionViewModel) {
    viewModel.hideDialog()
    context.startActivity(createStorageSettingsIntent(context))
    filePermissionViewModel.markSettingsOpened()
}

/**
 * Both the system back button and the toolbar use this. If the activity was opened with either
 * antivirus deep link, the root stack is replaced by the bottom bar route. Otherwise, including a
 * null activity or intent, navigator.canNavigate() is called.
 */
private fun handleDeepLink(activity: Activity?, navigator: FeatureNavigatorViewModel, bottomBarHolder: BottomBarHolder) {
    val deepLinkData = activity?.intent?.dataString
    when (deepLinkData) {
        "deeplink://antivirus-status", "deeplink://antivirus-threats-found" ->
            navigator.navigate(bottomBarHolder.createBottomBar().route()) {
                popUpTo(0) { inclusive = true }
            }
        else -> navigator.canNavigate()
    }
}

private fun selectScanInterval(
    version: Int?,
    isFirstTime: Boolean,
    scanResult: LastScanResult?,
    appFlags: AppTheme
): Int {
    // Returns a color resource id. version is the threat count and isFirstTime the full-protection
    // flag. Example: 0 threats, fully protected, last scan COMPLETED gives success; 3 threats
    // gives warning. 0 threats with protection off, or with a scan that is not completed, gives
    // default.
    return if (version != null && version == 0 && isFirstTime
        && scanResult?.status == ScanStatus.COMPLETED
    ) {
        appFlags.successGradientColor
    } else {
        if ((version ?: 0) > 0) {
            appFlags.warningGradientColor
        } else {
            appFlags.defaultGradientColor
        }
    }
}

/**
 * A suspend wrapper around the view model prompt. Callers launch it on Dispatchers.Default and
 * apply the toggle only after it returns.
 */
suspend fun runPermissionCheck(viewModel: AntivirusViewModel, deviceUtils: DeviceUtils, context: Context, source: String) =
    viewModel.showAntivirusPrompt(context, deviceUtils, source)

/**
 * Logs the click, then opens scanning with popUpTo(0) inclusive, so back from scanning does not
 * return to this screen's stack.
 */
private fun navigateToScanStatus(viewModel: AntivirusViewModel, navigator: FeatureNavigatorViewModel) {
    viewModel.logStartScanClicked()
    navigator.navigate(InternalAntivirusNavigationApiImpl.scanningRoute().route()) {
        popUpTo(0) { inclusive = true }
    }
}
