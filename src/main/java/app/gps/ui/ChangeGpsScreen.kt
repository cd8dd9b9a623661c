package app.gps.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import app.dialog.DialogState
import app.dialog.DialogType
import app.gps.GpsPoint
import app.location.LocationGateway
import app.navigation2.FeatureNavigatorViewModel
import app.navigation2.navigate
import app.plans.PlansNavigation
import app.res.ResourceIds
import app.service.isServiceRunning
import theme.AppTheme
import app.constants.DefaultDialogModifier
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.itemSpacing
import com.taldezo.mock_gps_impl.service.ChangeGpsService

@Composable
fun CoordinatesInput(
    theme: AppTheme = DefaultDialogModifier(),
    modifier: Modifier = Modifier,
    text: String = "",
    activePoint: GpsPoint? = null,
    point: GpsPoint? = null,
    onPrimaryAction: () -> Unit = {},
    onSecondaryAction: () -> Unit = {},
    onTrailingAction: () -> Unit = {},
    onAddFavorite: () -> Unit = {},
    onFavoriteRemove: () -> Unit = {},
    onIndexSelected: (Int) -> Unit = {},
    onTextChanged: (String) -> Unit = {},
    onToggleChanged: (Boolean) -> Unit = {}
) {
    // The caller's modifier is applied after the background and padding, so it cannot change the
    // rounded top shape or the outer padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colorResource(theme.backgroundColor()),
                RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
            )
            .padding(contentPadding)
            .then(modifier)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = itemSpacing),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A point that is not a favorite shows the generic title instead of its name. A null
            // point shows empty text.
            val savedText = if (point != null && !point.isFavorite) {
                stringResource(ResourceIds.notFavoriteTitle)
            } else {
                point?.name ?: ""
            }
            AppText(
                savedText,
                colorResource(theme.contentColor()),
                modifier = Modifier.padding(end = itemSpacing)
            )
            // Only a favorite point passes its id to onIndexSelected. The other icon is also shown
            // when point is null.
            if (point != null && point.isFavorite) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.favoriteActiveIcon()),
                    contentDescription = "",
                    modifier = Modifier.clickable { onIndexSelected(point.id) },
                    tint = colorResource(theme.contentColor())
                )
            } else {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.favoriteInactiveIcon()),
                    contentDescription = "",
                    modifier = Modifier.clickable(onClick = onFavoriteRemove),
                    tint = colorResource(theme.contentColor())
                )
            }
        }
        Spacer(Modifier.height(itemSpacing))
        virtualLocationTextField(
            theme,
            Modifier.fillMaxWidth(),
            text,
            onTextChanged,
            onPrimaryAction,
            onSecondaryAction,
            onAddFavorite,
            onToggleChanged
        )
        Spacer(Modifier.height(contentPadding))
        // The button state comes from activePoint, not point. A null activePoint shows as not
        // activated.
        virtualLocationButton(theme, false, onTrailingAction, activePoint?.isActivated ?: false)
        Spacer(Modifier.height(contentPadding))
    }
}

private fun navigateClearingBackStack(navBuilder: NavOptionsBuilder) {
    navBuilder.popUpTo(0) { configurePopUpTo(this) }
}

private fun configurePopUpTo(builder: PopUpToBuilder) {
    // Inclusive, so the popUpTo target is removed as well.
    builder.inclusive = true
}

private fun onConfirmNavigate(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    plansNav: PlansNavigation
) {
    viewModel.onOpenSteps()
    navigate(navigator, plansNav.stepsHolder.route())
}

private fun onSaveFlagChanged(viewModel: GpsLocationViewModel, flag: Boolean) {
    // Only true is acted on. A false flag is ignored here.
    if (flag) {
        viewModel.onSaveEnabled()
    }
}

private fun onFavoriteClicked(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    plansNav: PlansNavigation,
    state: State<Boolean>,
    state2: State<String>
) {
    viewModel.onFavoriteClicked()
    // readFlag false means the favorite prompt has not been handled yet. onFavoritePromptShown is
    // recorded before the dialog is shown. Confirming hides the dialog and opens the step;
    // dismissing only hides it.
    if (!readFlag(state)) {
        viewModel.onFavoritePromptShown()
        val type = DialogType.ADD_POINT_TO_FAVORITE
        viewModel.showDialog(
            DialogState(
                true,
                type,
                onConfirm = { onDismissAndNavigate(viewModel, navigator, plansNav, state2) },
                onDismiss = { onDismissInput(viewModel) }
            )
        )
    } else {
        navigate(navigator, plansNav.findStep(readText(state2)).route())
    }
}

private fun onDismissAndNavigate(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    plansNav: PlansNavigation,
    state: State<String>
) {
    viewModel.hideDialog()
    navigate(navigator, plansNav.findStep(readText(state)).route())
}

private fun onDismissInput(viewModel: GpsLocationViewModel) {
    viewModel.hideDialog()
}

private fun onCoordinatesEntered(
    gateway: LocationGateway,
    viewModel: GpsLocationViewModel,
    context: Context,
    state: State<String>,
    state2: State<GpsPoint?>
) {
    // Empty text is skipped without parsing. If parsing returns null, the marker stays where it is
    // and no event is logged.
    if (readText(state).isNotEmpty()) {
        val pair = gateway.parseCoordinates(readText(state))
        if (pair != null) {
            // The parsed pair is read as latitude first, then longitude.
            val gpsPoint2 = GpsPoint(
                latitude = pair.first,
                longitude = pair.second
            )
            viewModel.logEvent("gps_pin_moved_coordinates")
            viewModel.setMarkerPoint(gpsPoint2)
            // This only sets the restart flag. It is cleared by onStartClicked and
            // onResetLocation, never here.
            if (needsServiceRestart(context, readMapStyle(state2), gpsPoint2)) {
                viewModel.setRestartRequired(true)
            }
        }
    }
}

// True when the service is running and the marker moved away from the current point.
fun needsServiceRestart(context: Context, currentPoint: GpsPoint?, markerPoint: GpsPoint): Boolean {
    // A null current point never needs a restart, even while the service runs. Otherwise the
    // points are compared with equals.
    if (currentPoint == null) {
        return false
    }
    return isServiceRunning(context) && currentPoint != markerPoint
}

private fun onStartClicked(
    viewModel: GpsLocationViewModel,
    state: State<GpsPoint?>,
    context: Context,
    locationUtils: LocationGateway,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: PlansNavigation
) {
    viewModel.onStartClicked()
    // The restart flag is cleared even when the point is null and nothing gets started.
    viewModel.setRestartRequired(false)
    val point = readPoint(state)
    if (point != null) {
        startMockLocationService(context, locationUtils, point, navigatorViewModel, navApi)
    }
}

private fun onResetLocation(viewModel: GpsLocationViewModel, state: State<GpsPoint?>) {
    viewModel.onResetClicked()
    viewModel.setRestartRequired(false)
    // Reset moves the marker back to the point read from state. If that point is null, the marker
    // is left unchanged.
    val point = readMapStyle(state)
    if (point != null) {
        viewModel.setMarkerPoint(point)
    }
}

fun startMockLocationService(
    ctx: Context,
    locationUtils: LocationGateway,
    point: GpsPoint,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: PlansNavigation
) {
    // With GPS off, the user goes to the setup steps and no service is started.
    if (locationUtils.isGpsEnabled(ctx)) {
        val intent = Intent(ctx, ChangeGpsService::class.java)
        // ChangeGpsService must read the extra under this exact key.
        intent.putExtra("mock gps point", point)
        // Android requires a service started this way to call startForeground shortly after it
        // starts.
        ctx.startForegroundService(intent)
    } else {
        navigate(navigatorViewModel, navApi.setupSteps(true).route())
    }
}

private fun setParisLocation(viewModel: GpsLocationViewModel) {
    viewModel.setMarkerPoint(
        GpsPoint(
            latitude = 48.8566,
            longitude = 2.3522
        )
    )
}

private fun clearSearchInput(viewModel: GpsLocationViewModel) {
    // onSearchCleared runs before the text is reset to empty.
    viewModel.onSearchCleared()
    viewModel.setSearchText("")
}
