package app.gps.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.bottombar.BottomBarStateHolder
import app.compositionlocal.LocalUiSettings
import app.dialog.DialogHost
import app.gps.GpsPoint
import app.message.MessageHandler
import app.mock.isMockLocationApp
import app.navigation.NavigatorViewModel
import app.provider.GpsLocationProvider
import app.settings.UiSettings
import theme.AppTheme
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.qualifier.named

@Composable
fun ChangeGpsScreen(
    provider: GpsLocationProvider = koinInject(),
    viewModel: GpsLocationViewModel = koinViewModel(),
    cancelFlowNavigator: NavigatorViewModel = koinViewModel(qualifier = named("root")),
    mockLocationNavigator: NavigatorViewModel = koinViewModel(qualifier = named("mock location")),
    bottomBarStateHolder: BottomBarStateHolder = koinInject(),
    appTheme: AppTheme = koinInject(),
    uiSettings: UiSettings = LocalUiSettings.current
) {
    val vm = viewModel

    val pointState = vm.locationState
    val coordinatesState = vm.coordinatesText
    val trackingState = vm.trackingState
    val simpleState = vm.simpleState
    val tipState = vm.tipState
    val bannerState = vm.bannerState
    val launchCountState = vm.launchCount.collectAsStateWithLifecycle()
    val activePointState = vm.activePoint.collectAsStateWithLifecycle()
    val mockEnabledState = vm.mockEnabled.collectAsStateWithLifecycle()
    val dialogState = vm.dialogState.collectAsStateWithLifecycle()
    val messageState = vm.message.collectAsStateWithLifecycle()

    val context = LocalContext.current

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val activity = LocalActivity.current

    // Result handed back to this screen through its back stack entry
    val pointResult = cancelFlowNavigator.navController?.currentBackStackEntry?.savedStateHandle
        ?.getStateFlow<Pair<String, GpsPoint>?>("point", null)
        ?.collectAsStateWithLifecycle()
        ?.value

    val favoriteState = vm.isFavorite.collectAsStateWithLifecycle()
    val expandedState = vm.isExpanded.collectAsStateWithLifecycle()

    val onPermissionResult = remember(pointState, context, provider, mockLocationNavigator, bottomBarStateHolder) {
        { granted: Boolean ->
            handlePermissionResult(pointState, context, provider, mockLocationNavigator, bottomBarStateHolder, granted)
        }
    }
    // The launcher is registered during composition, so permission requests must go through this
    // instance, never a new one.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        onPermissionResult
    )

    // The lambda is rebuilt when these values change. The handler gets State holders, so it reads
    // the latest values when it runs.
    val onStartClick = remember(pointState.value, activePointState.value, coordinatesState.value) {
        {
            handleStartClick(
                vm,
                context,
                provider,
                permissionLauncher,
                activePointState,
                coordinatesState,
                pointState,
                mockLocationNavigator,
                bottomBarStateHolder
            )
        }
    }
    // Plain remember means the map-moved flag is lost on configuration change.
    val mapMovedState = remember { mutableStateOf(false) }
    val onSearchQueryChange = remember { { query: String -> handleSearchQueryChange(vm, query) } }
    val onLocationPicked = remember(activePointState.value) {
        { latitude: Double, longitude: Double, moved: Boolean, label: String ->
            handleLocationPicked(vm, context, mapMovedState, activePointState, latitude, longitude, moved, label)
        }
    }
    val onBack = remember { { handleBack(activity, cancelFlowNavigator, appTheme) } }
    val onOpenFavorites = remember { { handleOpenFavorites(vm, cancelFlowNavigator, bottomBarStateHolder) } }
    val onSwitchChange = remember { { checked: Boolean -> handleSwitchChange(vm, checked) } }
    val onFavoriteClick = remember(pointState.value, coordinatesState.value, favoriteState.value) {
        { handleFavoriteClick(vm, cancelFlowNavigator, bottomBarStateHolder, favoriteState, coordinatesState) }
    }
    val onCopyClick = remember { { handleCopyClick(provider, vm, context, coordinatesState, activePointState) } }
    val onDismissDialog = remember { { handleDismissDialog(vm) } }
    val onStopClick = remember(pointState.value) {
        { handleStopClick(vm, pointState, context, provider, mockLocationNavigator, bottomBarStateHolder) }
    }
    val onActivePointClick = remember(activePointState.value) { { handleActivePointClick(vm, activePointState) } }
    val onItemSelected = remember(expandedState.value) {
        { index: Int -> handleItemSelected(vm, expandedState, index) }
    }
    val onMyLocationClick = remember(activePointState.value) {
        { handleMyLocationClick(vm, context, provider, activePointState) }
    }
    val onTipDismiss = remember { { handleTipDismiss(vm, tipState) } }
    val onSimpleDismiss = remember { { handleSimpleDismiss(vm, simpleState, launchCountState) } }

    // The system back press is routed to onBack instead of the default navigation.
    BackHandler(onBack = onBack)
    MessageHandler(messageState.value, vm)

    // A point still marked active is switched off once this app is no longer the mock location app
    LaunchedEffect(activePointState.value) {
        val point = activePointState.value
        // Keyed on the active point, so this check reruns whenever it changes. Clearing the flag
        // emits a new point, which then passes the check.
        if (point != null && point.isActive && !isMockLocationApp(context)) {
            vm.updateActivePoint(point.copy(isActive = false))
        }
    }

    // Order matters here. Missing mock permission is handled first and ends the pass. A pending
    // favorites result comes next. Syncing with the active point only happens when neither
    // applies. Any change to the four keys restarts this pass and cancels the delay below.
    LaunchedEffect(pointResult, pointState.value, activePointState.value, mockEnabledState.value) {
        // A null flag means unknown and is treated like false. The setup flow starts only when the
        // flag is explicitly true and this app is not the mock location app.
        if (mockEnabledState.value != null && mockEnabledState.value == true && !isMockLocationApp(context)) {
            vm.onMockPermissionMissing()
            showMockLocationSetup(context, vm, provider, true)
            return@LaunchedEffect
        }
        if (pointState.value != null || pointResult != null) {
            // With a point selected but no result pending, the pass ends here. This skips the
            // active-point sync and setup prompt below.
            val result = pointResult ?: return@LaunchedEffect
            when (result.first) {
                "add favorite" -> vm.selectPoint(result.second)
                "select favorite" -> {
                    val current = activePointState.value
                    // Switching to a different point while the current one is still mocking is
                    // recorded as a change. Reselecting the same point is not.
                    if (current == null || current.id != result.second.id) {
                        val active = activePointState.value
                        if (active != null && active.isActive) {
                            vm.setPointChanged(true)
                        }
                    }
                    vm.logEvent("gps_pin_moved_favorites")
                    vm.selectPoint(result.second)
                    val active = activePointState.value
                    // Mocking starts from the favorite only when an active point exists and is not
                    // yet active. With no active point, nothing is started.
                    if (active != null && !active.isActive) {
                        vm.logConversion("gps_set_location_favorites")
                        startMockLocation(context, provider, result.second, mockLocationNavigator, bottomBarStateHolder)
                    }
                }
                "clear favorite" -> {
                    val selected = pointState.value
                    // The favorite flag is cleared only if the removed favorite is the point
                    // currently shown.
                    if (selected != null && selected.id == result.second.id) {
                        vm.selectPoint(result.second.copy(isFavorite = false))
                    }
                }
            }
            // The result is consumed, so it is cleared from the back stack entry
            cancelFlowNavigator.navController?.currentBackStackEntry?.savedStateHandle
                ?.set<Pair<String, GpsPoint>?>("point", null)
            return@LaunchedEffect
        }
        if (isMockLocationApp(context)) {
            val active = activePointState.value
            if (active != null) {
                vm.selectPoint(active)
            }
        } else {
            // The setup prompt waits 300 ms. A key change in that window cancels this pass before
            // the prompt appears.
            delay(300L)
            showMockLocationSetup(context, vm, provider, true)
        }
    }

    // This flag resets when the activity is recreated. The saveable one below keeps its value
    // across recreation.
    val lifecycleFlagState = remember { mutableStateOf(false) }
    val savedLifecycleFlagState = rememberSaveable { mutableStateOf(false) }
    DisposableEffect(lifecycle) {
        // observeLifecycle must return the effect's dispose result, because DisposableEffect
        // requires one as its last expression. It receives the scope so it can register onDispose.
        observeLifecycle(lifecycle, provider, context, vm, lifecycleFlagState, savedLifecycleFlagState, this)
    }

    LaunchedEffect(launchCountState.value) {
        // Runs only while the stored count is 0 or 1. The key makes it rerun after each update.
        if (launchCountState.value < 2) {
            vm.updateLaunchCount(launchCountState.value, false)
            vm.setLaunchTracked(true)
        }
    }

    DialogHost(dialogState.value)

    ChangeGpsContent(
        uiSettings,
        messageState.value,
        coordinatesState.value,
        trackingState.value,
        simpleState.value,
        mapMovedState.value,
        bannerState.value,
        pointState.value,
        lifecycleFlagState.value,
        tipState.value,
        activePointState.value,
        onStartClick,
        onMyLocationClick,
        onCopyClick,
        onDismissDialog,
        onBack,
        onOpenFavorites,
        onFavoriteClick,
        onStopClick,
        onActivePointClick,
        onSimpleDismiss,
        onTipDismiss,
        onItemSelected,
        onSwitchChange,
        onLocationPicked,
        onSearchQueryChange
    )
}
