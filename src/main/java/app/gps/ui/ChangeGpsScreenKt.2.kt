package app.gps.ui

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import entry.EntrySource
import app.gps.GpsPoint
import gpsnav.GpsNavApi
import location.LocationGateway
import navigation.CancelFlowNavigator
import navigation.navigateTo
import plans.PlansNavApi
import com.ralvidor.connect.R
import theme.AppTheme
import locals.LocalAppFontFamily
import unnamed.ButtonText
import unnamed.LabelText

/**
 * Compared by exact equality with the launching intent's data string.
 */
private const val MOCK_LOCATION_DEEPLINK: String = "deeplink://mock-location"

@Composable
private fun RowScope.virtualLocationButton(showIcon: Boolean, theme: AppTheme, isActive: Boolean) {
    // showIcon picks between the themed icon and a text label that reflects isActive.
    if (showIcon) {
        Icon(
            imageVector = ImageVector.vectorResource(theme.buttonIcon),
            contentDescription = "",
            tint = Color.f,
        )
    } else {
        ButtonText(
            stringResource(if (isActive) R.string.virtual_location_button_active else R.string.virtual_location_button_inactive),
            Color.f,
        )
    }
}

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
    // Both values are remembered without keys, so the Done action keeps the focusManager and
    // actionDone from the first composition. A later actionDone passed in is never invoked.
    val keyboardOptions = remember { KeyboardOptions.Default.copy(imeAction = ImeAction.Done) }
    val keyboardActions = remember {
        KeyboardActions(onDone = {
            focusManager.clearFocus()
            actionDone()
        })
    }
    val isFocused = remember { mutableStateOf(false) }
    // Registers a back callback for as long as the field is in the composition
    DisposableEffect(Unit) {
        val callback = BackPressCallback(isFocused, focusManager, backDispatcher)
        backDispatcher?.addCallback(callback)
        BackCallbackDisposable(callback)
    }
    // The caller is notified before the local focus state is updated.
    val fieldModifier = modifier.onFocusChanged {
        onFocusChange(it.isFocused)
        isFocused.value = it.isFocused
    }
    TextField(
        value = text,
        onValueChange = onValueChange,
        modifier = fieldModifier,
        textStyle = TextStyle(
            fontSize = Dimens.fontSize,
            fontWeight = FontWeight.d,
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

@Composable
private fun virtualLocationLabel(isFocused: MutableState<Boolean>, text: String, theme: AppTheme) {
    // The hint shows only while the field is unfocused and empty.
    if (!isFocused.value && text.isEmpty()) {
        LabelText(
            stringResource(R.string.virtual_location_hint),
            colorResource(theme.textColor),
        )
    }
}

@Composable
private fun virtualLocationTrailingIcons(
    text: String,
    isFocused: MutableState<Boolean>,
    theme: AppTheme,
    onClear: () -> Unit,
    onTooltip: () -> Unit,
) {
    // The clear icon needs focus and the info icon needs no focus, so at most one of them is
    // shown.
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

private fun onLocationPermissionResult(
    markerPoint: State<GpsPoint?>,
    context: Context,
    locationUtils: LocationGateway,
    navigatorViewModel: CancelFlowNavigator,
    navApi: PlansNavApi,
    granted: Boolean,
) {
    // A denied permission or a missing marker point leaves everything unchanged.
    if (granted) {
        val point = markerPoint.value
        if (point != null) {
            startMockLocation(context, locationUtils, point, navigatorViewModel, navApi)
        }
    }
}

private fun onVirtualLocationButtonClick(
    viewModel: ChangeGpsViewModel,
    context: Context,
    locationUtils: LocationGateway,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    mockPointState: State<GpsPoint?>,
    searchText: State<String>,
    markerPoint: State<GpsPoint?>,
    navigatorViewModel: CancelFlowNavigator,
    navApi: PlansNavApi,
) {
    val activePoint = activeMockPoint(mockPointState)
    // An active mock point turns this button into a stop action, returning before the event is
    // logged or the search text is checked.
    if (activePoint != null && activePoint.isActive) {
        viewModel.onDisableMockLocation()
        stopMockLocation(context)
        return
    }
    viewModel.logEvent("gps_set_location_on_map")
    // Blank or whitespace-only search text stops here, before any permission check or lookup.
    if (searchText.value.trim().isEmpty()) {
        viewModel.showMessage(SnackbarState(true, context.getString(R.string.empty_location_error)))
        return
    }
    if (locationUtils.hasLocationPermission(context)) {
        val point = markerPoint.value
        if (point != null) {
            // Coordinates are looked up again only when the trimmed search text differs from the
            // marker's address. The updated point keeps the untrimmed search text as its address.
            val handled = if (point.address.trim() != searchText.value.trim()) {
                locationUtils.findCoordinates(searchText.value)?.let { coordinates ->
                    val updatedPoint = point.copy(
                        latitude = coordinates.first,
                        longitude = coordinates.second,
                        address = searchText.value,
                    )
                    viewModel.setMarkerPoint(updatedPoint)
                    startMockLocation(context, locationUtils, updatedPoint, navigatorViewModel, navApi)
                }
            } else {
                startMockLocation(context, locationUtils, point, navigatorViewModel, navApi)
            }
            // A null result, as when findCoordinates finds nothing, falls through to the not-found
            // message, as does a null marker point.
            if (handled != null) {
                return
            }
        }
        viewModel.onLocationNotFound()
        viewModel.showMessage(
            SnackbarState(
                true,
                context.getString(R.string.location_not_found),
                context.getString(R.string.location_not_found_action),
            ) { onLocationNotFoundAction(viewModel, navigatorViewModel, navApi) }
        )
    } else {
        // Without location permission, the request is launched and nothing else runs on this
        // click.
        permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
    }
}

private fun onLocationNotFoundAction(
    viewModel: ChangeGpsViewModel,
    navigatorViewModel: CancelFlowNavigator,
    navApi: PlansNavApi,
) {
    viewModel.onErrorActionClick()
    navigatorViewModel.navigateTo(navApi.setupSteps(true).route())
}

private fun onSearchTextChange(viewModel: ChangeGpsViewModel, str: String) {
    viewModel.onSearchTextChange(str)
}

private fun onMarkerMoved(
    viewModel: ChangeGpsViewModel,
    context: Context,
    isMoving: MutableState<Boolean>,
    mockPointState: State<GpsPoint?>,
    latitude: Double,
    longitude: Double,
    isFinal: Boolean,
    moveType: String,
) {
    // isMoving stays true during intermediate drag updates and resets on the final one.
    isMoving.value = !isFinal
    // The point is built from coordinates alone, so any earlier address on the marker is not
    // carried over.
    val point = GpsPoint(latitude = latitude, longitude = longitude)
    viewModel.setMarkerPoint(point)
    // Move type and pending mock updates are recorded only when the move is final. An empty
    // moveType keeps the previous one.
    if (isFinal) {
        if (moveType.isNotEmpty()) {
            viewModel.setMoveType(moveType)
        }
        if (shouldUpdateMockLocation(context, activeMockPoint(mockPointState), point)) {
            viewModel.setMockLocationPending(true)
        }
    }
}

private fun onBackClick(activity: Activity?, navigatorViewModel: CancelFlowNavigator, navApi: GpsNavApi) {
    val dataString = activity?.intent?.dataString
    // Only an exact match with the deeplink string re-enters through the deeplink route. Any other
    // intent uses the nav controller, and nothing happens if it is null.
    if (dataString == MOCK_LOCATION_DEEPLINK) {
        navigatorViewModel.navigate(navApi.changeGps(EntrySource.deeplink).route()) {
            configureDeeplinkNavigation(this)
        }
    } else {
        navigatorViewModel.navController?.l0()
    }
}
