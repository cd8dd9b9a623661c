/*
 * Builds the screen for choosing a virtual GPS position on a map and switching mock location on or
 * off, along with its text field, map, tooltip, top bar and button. ChangeGpsScreen reads the view
 * model's states, wraps each user action in a remembered lambda that calls a private top-level
 * handler, and passes the values and lambdas down to ChangeGpsScreenInternal. Effects react to the
 * active point, to a result left under "point" on the current back stack entry, to the launch
 * count and to lifecycle events. Before starting the mock location service, the handlers check
 * location permission and whether this app may mock location. When a check fails, they show a
 * snackbar or dialog, or launch the permission request instead. OpenScreenMap hosts an osmdroid
 * MapView with one draggable marker and reports taps and drags back through its dragMarker
 * callback.
 */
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
import app.dialog.AppDialog
import app.gps.GpsPoint
import app.navigation2.FeatureNavigatorViewModel
import locals.LocalAppTheme
import mocknavigation.MockGpsNavigation
import theme.AppTheme
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.qualifier.named
import android.app.Activity
import android.content.Context
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import app.theme4.Dimens
import app.theme4.SnackbarState
import location.LocationGateway
import com.ralvidor.connect.R
import locals.LocalAppFontFamily
import unnamed.ButtonText
import unnamed.LabelText
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.currentStateAsState
import app.config.isFlavor
import app.settings2.AppFlags as DebugTimings
import themes.AlternateTheme
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogState
import app.dialog.DialogType
import app.res.ResourceIds
import app.devsettings.openLocationSettings
import app.devsettings.openDeveloperOptions
import app.shapes.TooltipArrow
import themes.DarkAppTheme
import themes.DefaultAppTheme
import unnamed.BodyRegularText
import unnamed.BodySemiBoldText
import unnamed.TitleSemiBoldText
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import app.compose.view.AppShapes
import app.res.AntivirusColors
import themes.ColorScheme
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.api.IMapController
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

/**
 * Dependencies default to Koin. The two FeatureNavigatorViewModel instances differ by qualifier:
 * the "root" one handles back, favourites and the "point" result, and the "mock location" one is
 * handed to the handlers that start the service or open the setup steps.
 */
@Composable
fun ChangeGpsScreen(
    provider: LocationGateway = koinInject(),
    viewModel: GpsLocationViewModel = koinViewModel(),
    cancelFlowNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    mockLocationNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("mock location"), key = "mock location"),
    mockGpsNavigation: MockGpsNavigation = koinInject(),
    appTheme: AppTheme = LocalAppTheme.current
) {
    val vm = viewModel

    // These six are kept as State objects rather than read values, so the handlers that receive
    // them read the latest value when they run. The flows below are collected with
    // collectAsStateWithLifecycle, which only collects while the lifecycle is at least STARTED.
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

    // Remembered on its inputs, so the lambda is rebuilt only when one of them changes.
    // rememberLauncherForActivityResult always calls the newest callback it was given.
    val onPermissionResult = remember(pointState, context, provider, mockLocationNavigator, mockGpsNavigation) {
        { granted: Boolean ->
            onLocationPermissionResult(pointState, context, provider, mockLocationNavigator, mockGpsNavigation, granted)
        }
    }
    // The Boolean permission result goes to onLocationPermissionResult. That handler starts the
    // service for the current marker only when the permission was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        onPermissionResult
    )

    // The keys are read values, so the click lambda is rebuilt when the marker, active point or
    // typed text changes. The handler itself still receives the State objects.
    val onStartClick = remember(pointState.value, activePointState.value, coordinatesState.value) {
        {
            onVirtualLocationButtonClick(
                vm,
                context,
                provider,
                permissionLauncher,
                activePointState,
                coordinatesState,
                pointState,
                mockLocationNavigator,
                mockGpsNavigation
            )
        }
    }
    // True while the marker is being dragged. onMarkerMoved sets it to !isFinal on every move, and
    // its value is handed to ChangeGpsScreenInternal.
    val mapMovedState = remember { mutableStateOf(false) }
    val onSearchQueryChange = remember { { query: String -> onSearchTextChange(vm, query) } }
    val onLocationPicked = remember(activePointState.value) {
        { latitude: Double, longitude: Double, moved: Boolean, label: String ->
            onMarkerMoved(vm, context, mapMovedState, activePointState, latitude, longitude, moved, label)
        }
    }
    // The same onBackClick serves the system back button (through BackHandler) and the on-screen
    // back action passed down below.
    val onBack = remember { { onBackClick(activity, cancelFlowNavigator, mockGpsNavigation) } }
    val onOpenFavorites = remember { { openFavorites(vm, cancelFlowNavigator, mockGpsNavigation) } }
    val onSwitchChange = remember { { checked: Boolean -> onSaveFlagChanged(vm, checked) } }
    val onFavoriteClick = remember(pointState.value, coordinatesState.value, favoriteState.value) {
        { onFavoriteClicked(vm, cancelFlowNavigator, mockGpsNavigation, favoriteState, coordinatesState) }
    }
    val onCopyClick = remember { { onCoordinatesEntered(provider, vm, context, coordinatesState, activePointState) } }
    val onDismissDialog = remember { { onDismissInput(vm) } }
    // Keyed on the marker value only. The other arguments are stable objects or State holders read
    // at call time.
    val onStopClick = remember(pointState.value) {
        { onStartClicked(vm, pointState, context, provider, mockLocationNavigator, mockGpsNavigation) }
    }
    val onActivePointClick = remember(activePointState.value) { { onResetLocation(vm, activePointState) } }
    val onItemSelected = remember(expandedState.value) {
        { index: Int -> showDeleteFavoriteDialog(vm, expandedState, index) }
    }
    val onMyLocationClick = remember(activePointState.value) {
        { onUseCurrentLocation(vm, context, provider, activePointState) }
    }
    val onTipDismiss = remember { { toggleOption(vm, tipState) } }
    val onSimpleDismiss = remember { { toggleRunning(vm, simpleState, launchCountState) } }

    // Intercepts the system back press while this screen is composed, so it follows the
    // deeplink-aware logic in onBackClick instead of the default pop.
    BackHandler(onBack = onBack)

    // A point still marked active is switched off once this app is no longer the mock location app
    LaunchedEffect(activePointState.value) {
        val point = activePointState.value
        // Rechecked every time the active point changes, so a running point is marked inactive as
        // soon as this app can no longer mock location.
        if (point != null && point.isActive && !provider.canMockLocation(context)) {
            vm.updateActivePoint(point.copy(activated = false))
        }
    }

    // Reruns whenever the back-stack result, marker, active point or mock flag changes. Its steps
    // run in order: mock permission check, then result handling, then restoring the active point.
    LaunchedEffect(pointResult, pointState.value, activePointState.value, mockEnabledState.value) {
        // The flag is a nullable Boolean. Only true passes this test; null and false go on to the
        // next step.
        if (mockEnabledState.value != null && mockEnabledState.value == true && !provider.canMockLocation(context)) {
            vm.onMockPermissionMissing()
            showMockLocationSetup(context, vm, provider, true)
            return@LaunchedEffect
        }
        // With a marker but no result, the elvis below returns early. The restore step at the end
        // therefore runs only when both the marker and the result are null.
        if (pointState.value != null || pointResult != null) {
            val result = pointResult ?: return@LaunchedEffect
            // The first element names the action and the second carries the point. An unknown
            // action string changes nothing, but the result is still cleared below.
            when (result.first) {
                "add favorite" -> vm.selectPoint(result.second)
                "select favorite" -> {
                    val current = activePointState.value
                    // Choosing a favourite other than the active point while that point is running
                    // records that the point changed. Choosing the same id, or having no running
                    // point, records nothing.
                    if (current == null || current.id != result.second.id) {
                        val active = activePointState.value
                        if (active != null && active.isActive) {
                            vm.setPointChanged(true)
                        }
                    }
                    vm.logEvent("gps_pin_moved_favorites")
                    vm.selectPoint(result.second)
                    val active = activePointState.value
                    // The service is started for the favourite only when there is an active point
                    // that is not running. With no active point (null) nothing starts.
                    if (active != null && !active.isActive) {
                        vm.logConversion("gps_set_location_favorites")
                        startMockLocationService(context, provider, result.second, mockLocationNavigator, mockGpsNavigation)
                    }
                }
                "clear favorite" -> {
                    val selected = pointState.value
                    // A favourite is unmarked on the marker only when the cleared point has the
                    // same id as the current marker. Otherwise the marker is left alone.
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
        // Reached with no marker and no result. If mocking is allowed, the active point becomes
        // the marker; otherwise the setup message is shown.
        if (provider.canMockLocation(context)) {
            val active = activePointState.value
            if (active != null) {
                vm.selectPoint(active)
            }
        } else {
            // LaunchedEffect cancels this delay when any key changes, so the setup message appears
            // only if the state stays the same for 300 ms.
            delay(300L)
            showMockLocationSetup(context, vm, provider, true)
        }
    }

    // The first flag holds the GPS-enabled state written on each resume. The saveable flag
    // survives recreation and is the one the enable-GPS dialog's dismiss action sets before
    // opening location settings, so a later resume can request the current location.
    val lifecycleFlagState = remember { mutableStateOf(false) }
    val savedLifecycleFlagState = rememberSaveable { mutableStateOf(false) }
    // Keyed on the lifecycle object. If it changes, the old observer is removed through onDispose
    // and a new one is added.
    DisposableEffect(lifecycle) {
        observeLifecycle(lifecycle, provider, context, vm, lifecycleFlagState, savedLifecycleFlagState)
    }

    // Only counts 0 and 1 are acted on. For example, at 1 it calls updateLaunchCount(1, false) and
    // marks the launch as tracked; from 2 upward nothing happens.
    LaunchedEffect(launchCountState.value) {
        if (launchCountState.value < 2) {
            vm.updateLaunchCount(launchCountState.value, false)
            vm.setLaunchTracked(true)
        }
    }

    // Renders whatever dialog the view model currently holds, such as the ENABLE_GPS dialog built
    // in handleLifecycleEvent.
    AppDialog(dialogState.value)

    // The arguments are positional, so their order must match ChangeGpsScreenInternal's parameter
    // list exactly. Swapping two Booleans or two lambdas of the same type would still compile.
    ChangeGpsScreenInternal(
        appTheme,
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

/**
 * Compared with the launching activity's intent data string in onBackClick to tell a deeplink
 * entry apart from normal navigation.
 */
private const val MOCK_LOCATION_DEEPLINK: String = "deeplink://mock-location"

/**
 * Declared on RowScope so it can only be placed inside a Row-scoped slot such as a Button's
 * content. showIcon picks the themed icon over the text, and isActive picks which of the two
 * labels is shown.
 */
@Composable
private fun RowScope.virtualLocationButton(showIcon: Boolean, theme: AppTheme, isActive: Boolean) {
    if (showIcon) {
        Icon(
            imageVector = ImageVector.vectorResource(theme.buttonIcon),
            contentDescription = "",
            tint = Color.White,
        )
    } else {
        ButtonText(
            stringResource(if (isActive) R.string.virtual_location_button_active else R.string.virtual_location_button_inactive),
            Color.White,
        )
    }
}

/**
 * A single-line, transparent-container field. The IME Done action clears focus and then calls
 * actionDone. Focus is tracked locally so that the label and trailing icons, and the back
 * callback, can react to it.
 */
@Composable
fun VirtualLocationTextField(
    theme: AppTheme,
    modifier: Modifier,
    text: String = "",
    onValueChange: (String) -> Unit = {},
    actionDone: () -> Unit,
    clear: () -> Unit,
    showTooltip: () -> Unit,
    onFocusChange: (Boolean) -> Unit = {},
) {
    val focusManager = LocalFocusManager.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Both values are remembered. The Done action is rebuilt whenever the focusManager or
    // actionDone passed in changes, so it always invokes the current ones.
    val keyboardOptions = remember { KeyboardOptions.Default.copy(imeAction = ImeAction.Done) }
    val keyboardActions = remember(focusManager, actionDone) {
        KeyboardActions(onDone = {
            focusManager.clearFocus()
            actionDone()
        })
    }
    // Shared by the back callback, the label and the trailing icons, and updated only from
    // onFocusChanged.
    val isFocused = remember { mutableStateOf(false) }
    // Registers a back callback for as long as the field is in the composition
    DisposableEffect(Unit) {
        // The effect is keyed on Unit, so this callback captures the focusManager and dispatcher
        // from the first composition. It is added once, and the returned disposable runs when the
        // field leaves the composition.
        val callback = BackPressCallback(isFocused, focusManager, backDispatcher)
        backDispatcher?.addCallback(callback)
        BackCallbackDisposable(callback)
    }
    val fieldModifier = modifier.onFocusChanged {
        // The caller is notified first, then the local flag is updated for the label and icons.
        onFocusChange(it.isFocused)
        isFocused.value = it.isFocused
    }
    TextField(
        value = text,
        onValueChange = onValueChange,
        modifier = fieldModifier,
        textStyle = TextStyle(
            fontSize = Dimens.fontSize,
            fontWeight = FontWeight.Normal,
            fontFamily = LocalAppFontFamily.current,
            lineHeight = Dimens.lineHeight,
        ),
        label = { virtualLocationLabel(isFocused, text, theme) },
        trailingIcon = { virtualLocationTrailingIcons(text, isFocused, theme, clear, showTooltip) },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(Dimens.cornerRadius),
        colors = TextFieldDefaults.colors(
            focusedTextColor = colorResource(theme.textColor),
            unfocusedTextColor = colorResource(theme.textColor),
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            cursorColor = colorResource(theme.cursorColor),
            focusedIndicatorColor = colorResource(theme.indicatorColor),
            unfocusedIndicatorColor = colorResource(theme.indicatorColor),
            disabledIndicatorColor = colorResource(theme.indicatorColor),
        ),
    )
}

/**
 * Emits nothing while the field is focused or holds text, so the hint appears only for an empty,
 * unfocused field.
 */
@Composable
private fun virtualLocationLabel(isFocused: MutableState<Boolean>, text: String, theme: AppTheme) {
    if (!isFocused.value && text.isEmpty()) {
        LabelText(
            stringResource(R.string.virtual_location_hint),
            colorResource(theme.textColor),
        )
    }
}

/**
 * The clear icon shows only when the field is focused and has text; the info icon shows only when
 * it is unfocused. For example, focused and empty shows no icon, and unfocused with text shows
 * only the info icon. Both clickables have no indication, so taps show no ripple.
 */
@Composable
private fun virtualLocationTrailingIcons(
    text: String,
    isFocused: MutableState<Boolean>,
    theme: AppTheme,
    onClear: () -> Unit,
    onTooltip: () -> Unit,
) {
    if (text.isNotEmpty() && isFocused.value) {
        Icon(
            imageVector = ImageVector.vectorResource(theme.clearIcon),
            contentDescription = "",
            modifier = Modifier.clickable(interactionSource = null, indication = null, onClick = onClear),
        )
    }
    if (!isFocused.value) {
        Icon(
            imageVector = ImageVector.vectorResource(theme.infoIcon),
            contentDescription = "",
            modifier = Modifier.clickable(interactionSource = null, indication = null, onClick = onTooltip),
            tint = colorResource(theme.infoIconTint),
        )
    }
}

/**
 * Does nothing when permission is denied or no marker point exists. Otherwise it starts the
 * service with the marker point held at the moment the result arrives.
 */
private fun onLocationPermissionResult(
    markerPoint: State<GpsPoint?>,
    context: Context,
    locationUtils: LocationGateway,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation,
    granted: Boolean,
) {
    if (granted) {
        val point = markerPoint.value
        if (point != null) {
            startMockLocationService(context, locationUtils, point, navigatorViewModel, navApi)
        }
    }
}

/**
 * Works as a toggle. A running active point is switched off first; otherwise the typed text is
 * validated and the mock location is started, or the permission is requested when it has not yet
 * been granted.
 */
private fun onVirtualLocationButtonClick(
    viewModel: GpsLocationViewModel,
    context: Context,
    locationUtils: LocationGateway,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    mockPointState: State<GpsPoint?>,
    searchText: State<String>,
    markerPoint: State<GpsPoint?>,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation,
) {
    val activePoint = activeMockPoint(mockPointState)
    if (activePoint != null && activePoint.isActive) {
        viewModel.onDisableMockLocation()
        shutDownGpsService(context)
        return
    }
    viewModel.logEvent("gps_set_location_on_map")
    // Text that is only spaces, such as "   ", trims to empty and counts as no location.
    if (searchText.value.trim().isEmpty()) {
        viewModel.showMessage(SnackbarState(true, context.getString(R.string.empty_location_error)))
        return
    }
    if (locationUtils.hasLocationPermission(context)) {
        val point = markerPoint.value
        if (point != null) {
            // When the trimmed display text matches the marker, the point is started as is without
            // parsing. Otherwise the text is parsed and the marker is replaced first. For example,
            // " 48.1, 11.5 " equals "48.1, 11.5" after trimming. handled is null when parsing
            // fails, and any non-null value ends the method here.
            val handled = if (point.displayCoordinates.trim() != searchText.value.trim()) {
                locationUtils.parseCoordinates(searchText.value)?.let { coordinates ->
                    val updatedPoint = point.copy(
                        latitude = coordinates.first,
                        longitude = coordinates.second,
                        displayCoordinates = searchText.value,
                    )
                    viewModel.setMarkerPoint(updatedPoint)
                    startMockLocationService(context, locationUtils, updatedPoint, navigatorViewModel, navApi)
                }
            } else {
                startMockLocationService(context, locationUtils, point, navigatorViewModel, navApi)
            }
            if (handled != null) {
                return
            }
        }
        // Reached when there is no marker, or when the typed coordinates could not be parsed.
        viewModel.onLocationNotFound()
        viewModel.showMessage(
            SnackbarState(
                true,
                context.getString(R.string.location_not_found),
                context.getString(R.string.location_not_found_action),
            ) { onLocationNotFoundAction(viewModel, navigatorViewModel, navApi) }
        )
    } else {
        // Asks for fine location. The answer comes back through onLocationPermissionResult.
        permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
    }
}

/**
 * Action of the not-found snackbar. It records the click, then opens the mock location setup steps
 * through the "mock location" navigator.
 */
private fun onLocationNotFoundAction(
    viewModel: GpsLocationViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation,
) {
    viewModel.onErrorActionClick()
    navigatorViewModel.navigate(navApi.setupSteps(true).route())
}

private fun onSearchTextChange(viewModel: GpsLocationViewModel, str: String) {
    viewModel.onSearchTextChange(str)
}

/**
 * Called for every drag step and for single taps. The marker point is replaced each time by a new
 * GpsPoint carrying only the two coordinates, while the move type and pending restart are recorded
 * only on the final call.
 */
private fun onMarkerMoved(
    viewModel: GpsLocationViewModel,
    context: Context,
    isMoving: MutableState<Boolean>,
    mockPointState: State<GpsPoint?>,
    latitude: Double,
    longitude: Double,
    isFinal: Boolean,
    moveType: String,
) {
    isMoving.value = !isFinal
    val point = GpsPoint(latitude = latitude, longitude = longitude)
    viewModel.setMarkerPoint(point)
    if (isFinal) {
        // Single taps pass an empty move type, so they leave the previously stored move type
        // unchanged.
        if (moveType.isNotEmpty()) {
            viewModel.setMoveType(moveType)
        }
        if (needsServiceRestart(context, activeMockPoint(mockPointState), point)) {
            viewModel.setMockLocationPending(true)
        }
    }
}

private fun onBackClick(activity: Activity?, navigatorViewModel: FeatureNavigatorViewModel, navApi: MockGpsNavigation) {
    // When the screen was opened through the mock-location deeplink, back goes to the map screen
    // with the back stack cleared. In every other case it pops, and a null navController makes the
    // pop a no-op.
    val dataString = activity?.intent?.dataString
    if (dataString == MOCK_LOCATION_DEEPLINK) {
        navigatorViewModel.navigate(navApi.mapScreen().route()) {
            navigateClearingBackStack(this)
        }
    } else {
        navigatorViewModel.navController?.popBackStack()
    }
}

/**
 * The map keeps its controller, view and marker in remembered state. The factory builds the
 * MapView once and update is empty, so later changes reach the view only through the effects
 * below. dragMarker receives latitude, longitude, whether the move is final, and a move label.
 */
@Composable
fun OpenScreenMap(
    theme: AppTheme,
    gpsPoint: GpsPoint?,
    modifier: Modifier,
    enabled: Boolean = false,
    onNoAction: () -> Unit = {},
    dragMarker: (Double, Double, Boolean, String) -> Unit,
) {
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    var mapController by remember { mutableStateOf<IMapController?>(null) }
    var mapView by remember { mutableStateOf<MapView?>(null) }
    var marker by remember { mutableStateOf<Marker?>(null) }
    var isCentered by remember { mutableStateOf(true) }
    // Remembered without keys, so the overlay keeps the dragMarker from the first composition. A
    // confirmed single tap reports a final move with an empty label. Both handlers return false,
    // so the events are not consumed.
    val eventsOverlay by remember {
        mutableStateOf(
            MapEventsOverlay(object : MapEventsReceiver {
                override fun singleTapConfirmedHelper(point: GeoPoint?): Boolean {
                    if (point != null) {
                        dragMarker(point.latitude, point.longitude, true, "")
                    }
                    return false
                }

                override fun longPressHelper(point: GeoPoint?): Boolean {
                    return false
                }
            })
        )
    }
    // Recomputes whether the map is still centred on the marker after scrolling or zooming
    val mapListener = remember {
        object : MapListener {
            override fun onScroll(event: ScrollEvent?): Boolean {
                // Uses exact Double equality. Any pan or zoom that shifts the centre even slightly
                // makes isCentered false. Both handlers return true.
                if (marker != null) {
                    val mapCenter = mapView?.mapCenter
                    isCentered = mapCenter?.latitude == marker?.position?.latitude &&
                        mapCenter?.longitude == marker?.position?.longitude
                }
                return true
            }

            override fun onZoom(event: ZoomEvent?): Boolean {
                if (marker != null) {
                    val mapCenter = mapView?.mapCenter
                    isCentered = mapCenter?.latitude == marker?.position?.latitude &&
                        mapCenter?.longitude == marker?.position?.longitude
                }
                return true
            }
        }
    }

    LaunchedEffect(Unit) {
        // Configuration is the process-wide osmdroid settings singleton, so this value applies to
        // every MapView in the app. It is set once per entry into composition.
        Configuration.getInstance().setUserAgentValue("YOUR_APP_USER_AGENT")
    }

    // Skips until the factory has created the marker. After that, each new point moves the marker
    // and recentres the map on it.
    LaunchedEffect(gpsPoint) {
        if (marker != null && gpsPoint?.latitude != null) {
            marker?.setPosition(GeoPoint(gpsPoint.latitude, gpsPoint.longitude))
            mapController?.setCenter(marker?.position)
        }
    }

    // Rerun when the marker is first created as well, so a point that arrived before the factory
    // ran is still applied. The timing is written at most once per session because the start time
    // is reset to 0.
    LaunchedEffect(gpsPoint, marker, lifecycleState) {
        if (marker != null && gpsPoint?.latitude != null) {
            // Reports how long the map took to open, in seconds
            if (isFlavor("productionWithDebugPanel") &&
                lifecycleState.isAtLeast(Lifecycle.State.RESUMED) &&
                DebugTimings.getSessionStartMillis() != 0L
            ) {
                // For example, a start 2500 ms earlier records 2.5.
                DebugTimings.setZoomLevel((System.currentTimeMillis() - DebugTimings.getSessionStartMillis()) / 1000.0f)
                DebugTimings.setSessionStartMillis(0L)
            }
            // The marker moves only when both coordinates differ from its current position. For
            // example, moving from the factory's (0,0) to (48.1, 11.5) passes both checks.
            if (marker?.position?.latitude != gpsPoint.latitude) {
                if (marker?.position?.longitude != gpsPoint.longitude) {
                    marker?.setPosition(GeoPoint(gpsPoint.latitude, gpsPoint.longitude))
                }
            }
        }
    }

    // When enabled and the map has been panned or zoomed off the marker, it recentres on the
    // marker and then calls onNoAction.
    LaunchedEffect(enabled, mapView?.zoomLevelDouble, isCentered) {
        if (enabled && !isCentered) {
            mapController?.setCenter(marker?.position)
            onNoAction()
        }
    }

    // The root view is cast to MapView and configured: MAPNIK tiles, no zoom buttons, multitouch,
    // zoom 15, and a draggable marker at (0,0) with no info window. A plain View is returned only
    // if mapView is null.
    AndroidView(
        factory = { context ->
            mapView = MapView(context)
            mapView?.rootView?.let { rootView ->
                rootView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.map_background))
                // Clipping to the outline lets the themed frame drawable set as the foreground
                // shape the map's edges.
                rootView.clipToOutline = true
                rootView.foreground = ContextCompat.getDrawable(
                    context,
                    if (theme is AlternateTheme) R.drawable.map_frame_alternate else R.drawable.map_frame,
                )
                val map = rootView as MapView
                map.addMapListener(mapListener)
                map.setTileSource(TileSourceFactory.MAPNIK)
                map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                mapController = map.controller
                map.setMultiTouchControls(true)
                map.controller.setZoom(15.0)
                val newMarker = Marker(map)
                newMarker.setInfoWindow(null)
                newMarker.setIcon(ContextCompat.getDrawable(context, theme.markerIconRes))
                newMarker.setPosition(GeoPoint(0.0, 0.0))
                newMarker.setDraggable(true)
                // Drag events go to the same dragMarker callback as single taps.
                newMarker.setOnMarkerDragListener(MarkerDragListener(dragMarker, context, theme))
                marker = newMarker
                map.controller.setCenter(marker?.position)
                marker?.let { map.overlays.add(it) }
                // Added after the marker, so the marker sits first in the overlay list.
                map.overlays.add(eventsOverlay)
                map.invalidate()
            }
            mapView ?: View(context)
        },
        modifier = modifier,
        update = {},
    )
}

/**
 * Flips the option by writing the opposite of its current value. It is wired to dismissing the
 * tip.
 */
private fun toggleOption(viewModel: GpsLocationViewModel, optionState: State<Boolean>) {
    viewModel.setOptionEnabled(!optionState.value)
}

/**
 * When not running, prepares with the launch count and starts; otherwise stops. In both cases it
 * then stores the opposite of the running value it read.
 */
private fun toggleRunning(
    viewModel: GpsLocationViewModel,
    runningState: State<Boolean>,
    selectionState: State<Int>,
) {
    if (!runningState.value) {
        viewModel.prepare(selectionState.value, true)
        viewModel.start()
    } else {
        viewModel.stop()
    }
    viewModel.setRunning(!runningState.value)
}

private fun createFalseState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

/**
 * Written as a DisposableEffectScope extension so it can build the onDispose result, which removes
 * the observer it added.
 */
private fun DisposableEffectScope.observeLifecycle(
    lifecycle: Lifecycle,
    locationHandler: LocationGateway,
    context: Context,
    viewModel: GpsLocationViewModel,
    firstState: MutableState<Boolean>,
    secondState: MutableState<Boolean>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        handleLifecycleEvent(locationHandler, context, viewModel, firstState, secondState, owner, event)
    }
    lifecycle.addObserver(observer)
    return onDispose { lifecycle.removeObserver(observer) }
}

// On resume re-checks whether GPS is on and offers the enable-GPS dialog when it is off;
// on stop resets the screen state.
private fun handleLifecycleEvent(
    locationGateway: LocationGateway,
    context: Context,
    viewModel: GpsLocationViewModel,
    setIsGpsEnabled: MutableState<Boolean>,
    setCenterMarker: MutableState<Boolean>,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // On resume, the GPS state is stored first and then read back to decide whether to show the
    // dialog. The positive action marks GPS as enabled and calls setParisLocation, while the
    // dismiss action sets the second flag and opens location settings.
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            setFlagState(setIsGpsEnabled, locationGateway.isGpsEnabled(context))
            if (!readBooleanState(setIsGpsEnabled)) {
                viewModel.onGpsDialogShown()
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.ENABLE_GPS,
                        onPositiveAction = {
                            viewModel.onGpsDialogDismissed()
                            viewModel.hideDialog()
                            setFlagState(setIsGpsEnabled, true)
                            setParisLocation(viewModel)
                        },
                        onDismissAction = {
                            viewModel.onGpsSettingsClicked()
                            setEnabledFlag(setCenterMarker, true)
                            viewModel.hideDialog()
                            openLocationSettings(context)
                        }
                    )
                )
            }
            // Whenever this flag reads true on a resume, the current location is requested, for
            // example after returning from location settings.
            if (readEnabledFlag(setCenterMarker)) {
                requestCurrentLocation(context, viewModel, locationGateway, false)
            }
        }
        // Only resume and stop are handled; every other lifecycle event is ignored.
        Lifecycle.Event.ON_STOP -> viewModel.resetState()
        else -> {}
    }
}

/**
 * A card with a title row and close icon, followed by three bullet rows, with an arrow drawn below
 * the card. The caller's modifier is applied to both the outer column and the card.
 */
@Composable
fun Tooltip(
    theme: AppTheme = DefaultAppTheme(),
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Column(
            modifier = modifier.background(
                colorResource(theme.tooltipBackgroundColor()),
                RoundedCornerShape(Dimens.cornerRadius())
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                BodySemiBoldText(
                    stringResource(ResourceIds.title1LightLocation),
                    colorResource(theme.tooltipTextColor()),
                    modifier = Modifier
                        .padding(
                            start = Dimens.contentPadding(),
                            top = Dimens.contentPadding(),
                            bottom = Dimens.iconPadding()
                        )
                        .weight(1f)
                )
                Icon(
                    imageVector = ImageVector.vectorResource(theme.closeIcon()),
                    contentDescription = "",
                    modifier = Modifier
                        .width(Dimens.iconSize())
                        .clickable(interactionSource = null, indication = null, onClick = onClick)
                        .padding(top = Dimens.iconPadding(), end = Dimens.iconPadding()),
                    tint = colorResource(theme.iconTintColor())
                )
            }

            // The dark theme draws the tooltip lines in plain white.
            val isDark = theme is DarkAppTheme

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = Dimens.contentPadding(), end = Dimens.rowEndPadding())
            ) {
                BodyRegularText(
                    stringResource(ResourceIds.tooltipBullet),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor()),
                    modifier = Modifier.padding(end = Dimens.labelPadding())
                )
                BodyRegularText(
                    stringResource(ResourceIds.tooltipStepOne),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor())
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = Dimens.contentPadding(), end = Dimens.rowEndPadding())
            ) {
                BodyRegularText(
                    stringResource(ResourceIds.tooltipBullet),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor()),
                    modifier = Modifier.padding(end = Dimens.labelPadding())
                )
                BodyRegularText(
                    stringResource(ResourceIds.tooltipStepTwo),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor())
                )
            }

            // Only the last row adds bottom padding, which closes off the card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.contentPadding(),
                        end = Dimens.rowEndPadding(),
                        bottom = Dimens.contentPadding()
                    )
            ) {
                BodyRegularText(
                    stringResource(ResourceIds.tooltipBullet),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor()),
                    modifier = Modifier.padding(end = Dimens.labelPadding())
                )
                BodyRegularText(
                    stringResource(ResourceIds.tooltipStepThree),
                    if (isDark) Color.White else colorResource(theme.tooltipTextColor())
                )
            }
        }

        // Drawn in the card's background colour, so the arrow appears joined to the card.
        TooltipArrow(color = colorResource(theme.tooltipBackgroundColor()))
    }
}

/**
 * SpaceBetween places the back icon at the start, the title in the middle and the action image at
 * the end. The caller's modifier is chained after the full width and background.
 */
@Composable
fun TopBar(
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onClose: () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth().background(colorResource(theme.topBarBackgroundColor())).then(modifier),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(theme.backIcon()),
            contentDescription = "",
            modifier = Modifier.clickable(onClick = onClick),
            tint = colorResource(theme.iconTintColor())
        )

        TitleSemiBoldText(
            stringResource(ResourceIds.titleSelectLocation),
            colorResource(theme.topBarTitleColor()),
            modifier = Modifier.padding(horizontal = Dimens.titlePadding())
        )

        Image(
            imageVector = ImageVector.vectorResource(theme.topBarActionIcon()),
            contentDescription = "",
            modifier = Modifier.clickable(onClick = onClose)
        )
    }
}

/**
 * isSelected chooses the icon over the text, and isRouteVisible chooses both the highlight colour
 * and the active label. Each disabled colour equals its enabled colour, so disabling the button
 * does not change its look.
 */
@Composable
fun virtualLocationButton(theme: AppTheme, isSelected: Boolean, clickAction: () -> Unit, isRouteVisible: Boolean) {
    // A visible route switches to the highlight color; ColorScheme themes bring their own.
    val buttonColors = if (isRouteVisible) {
        if (theme !is ColorScheme) {
            ButtonDefaults.buttonColors(
                containerColor = colorResource(AntivirusColors.selectedButton),
                disabledContainerColor = colorResource(AntivirusColors.selectedButton)
            )
        } else {
            ButtonDefaults.buttonColors(
                containerColor = colorResource(theme.selectedButtonColor()),
                disabledContainerColor = colorResource(theme.selectedButtonColor())
            )
        }
    } else {
        ButtonDefaults.buttonColors(
            containerColor = colorResource(theme.buttonColor()),
            disabledContainerColor = colorResource(theme.buttonColor())
        )
    }
    Button(
        onClick = clickAction,
        modifier = Modifier.fillMaxWidth().padding(start = Dimens.buttonInset),
        shape = AppShapes.buttonShape,
        colors = buttonColors,
        contentPadding = PaddingValues(Dimens.buttonHorizontalPadding, Dimens.buttonVerticalPadding)
    ) {
        virtualLocationButton(isSelected, theme, isRouteVisible)
    }
}

// The favourites list, above the tabs (the root navigator); the picked point comes back as "point".
private fun openFavorites(viewModel: GpsLocationViewModel, navigatorViewModel: FeatureNavigatorViewModel, navApi: MockGpsNavigation) {
    // The click is tracked before navigating, so it is logged even if navigation does nothing.
    viewModel.trackFavoritesScreenClicked()
    navigatorViewModel.navigate(navApi.favorites().route())
}

// Without this app as the mock-location app, the message leads to the developer options where it is chosen.
internal fun showMockLocationSetup(context: Context, viewModel: GpsLocationViewModel, gateway: LocationGateway, show: Boolean) {
    // Shows nothing when show is false or this app can already mock location. Each caller in this
    // file passes true.
    if (!show || gateway.canMockLocation(context)) return
    viewModel.showMessage(
        SnackbarState(true, context.getString(R.string.mock_location_setup_message), context.getString(R.string.mock_location_setup_action)) {
            openDeveloperOptions(context)
        }
    )
}
