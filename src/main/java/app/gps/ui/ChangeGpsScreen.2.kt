package app.gps.ui

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import location.LocationGateway

import com.taldezo.mock_gps_impl.service.ChangeGpsService
import app.dialog.DialogType
import app.dialog.DialogState

import app.ui.interactive.InteractiveElements

import unnamed.BodyRegularText
import unnamed.titleSemiBoldText

import ko.j_2

import app.gps.GpsPoint
import app.devsettings.DeviceSettings
import theme.AppTheme
import app.constants.DefaultDialogModifier
import app.res.ResourceIds
import app.theme4.Dimens

@Composable
fun NeedChangeLocation(
    appTheme: AppTheme = DefaultDialogModifier(),
    modifier: Modifier = Modifier,
    onPrimaryClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {}
) {
    // Only the top corners are rounded.
    Column(
        modifier = modifier
            .background(
                colorResource(appTheme.background()),
                RoundedCornerShape(topStart = Dimens.cornerRadius, topEnd = Dimens.cornerRadius)
            )
            .padding(Dimens.contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        titleSemiBoldText(text = stringResource(id = ResourceIds.needChangeLocationTitle) , color = colorResource(appTheme.primaryText()))

        // Gap
        Spacer(Modifier.height(Dimens.titleSpacing))

        // Description
        BodyRegularText(text = stringResource(id = ResourceIds.needChangeLocationMessage) , color = colorResource(appTheme.primaryText()))

        // Gap
        Spacer(Modifier.height(Dimens.contentPadding))

        // Button solid
        InteractiveElements.rectangularButton(
            label = stringResource(id = ResourceIds.needChangeLocationPrimaryButton),
            appTheme = appTheme,
            onPrimaryClick = onPrimaryClick,
        )

        // Gap
        Spacer(Modifier.height(Dimens.contentPadding))

        // Button Outline
        InteractiveElements.regularOutlineButton(
            label = stringResource(id = ResourceIds.needChangeLocationSecondaryButton),
            txtColor = colorResource(appTheme.secondaryText()),
            borderColor = colorResource(appTheme.secondaryText()),
            background = Color.Transparent,
            paddingValues = PaddingValues(
                start = Dimens.contentPadding,
                top = Dimens.buttonVerticalPadding,
                end = Dimens.contentPadding,
                bottom = Dimens.buttonVerticalPadding
            ),
            modifier = Modifier.fillMaxWidth(),
            onSecondaryClick = onSecondaryClick,
        )
    }
}

private fun requestCurrentLocation(
    context: Context,
    viewModel: GpsLocationViewModel,
    locationGateway: LocationGateway,
    skipFlagUpdate: Boolean
) {
    // Loading is switched on before the request starts; onLocationTask switches it off once p() or
    // n() is true.
    viewModel.setLoadingState(true)
    // The callback's skipFlagUpdate becomes onLocationTask's isFirstTime, so only a true value
    // saves the point.
    locationGateway.getCurrentLocation(context) { task ->
        onLocationTask(viewModel, skipFlagUpdate, task)
    }
}

private fun onUseCurrentLocation(
    viewModel: GpsLocationViewModel,
    context: Context,
    locationGateway: LocationGateway,
    state: State<GpsPoint?>
) {
    // Tracked before branching, so every click is counted whichever path follows.
    viewModel.trackGpsButtonClicked()
    val mapStylePoint = readMapStyle(state)
    // The stored point is reused only while it is activated and the mock service runs; otherwise a
    // fresh location is requested.
    if (mapStylePoint != null && mapStylePoint.isActivated && DeviceSettings.isMockGpsServiceRunning(context)) {
        viewModel.setLocation(readMapStyle(state)!!)
    } else {
        requestCurrentLocation(
            context = context,
            viewModel = viewModel,
            locationGateway = locationGateway,
            skipFlagUpdate = false
        )
    }
}

// Asks ChangeGpsService to stop itself.
fun shutDownGpsService(ctx: Context) {
    val intent = Intent(ctx, ChangeGpsService::class.java)
    intent.putExtra("shut down service", true)
    // Android requires a service started this way to call startForeground promptly, even when it
    // is only asked to stop.
    ctx.startForegroundService(intent)
}

// Applies the result of a current-location request; without a location the default one is used.
private fun onLocationTask(viewModel: GpsLocationViewModel, isFirstTime: Boolean, task: j_2<*>) {
    // When p() is true, only m() is read; a null result falls back the same way as the n() branch.
    if (task.p()) {
        val result = task.m() as Location?
        if (result != null) {
            val gpsPoint =
                GpsPoint(latitude = result.latitude, longitude = result.longitude)
            viewModel.setLocation(gpsPoint)
            viewModel.setUsingFallbackLocation(false)
            // onUseCurrentLocation passes false, so a location fetched from that button is shown
            // but never saved.
            if (isFirstTime) viewModel.saveLocation(gpsPoint)
            viewModel.setLoadingState(false)
            viewModel.setFlagState(true)
        } else {
            viewModel.setLoadingState(false)
            setParisLocation(viewModel)
            viewModel.setFlagState(true)
        }
        // Return so the n() branch below is never also applied to the same task.
        return
    }
    // When neither p() nor n() is true, no state changes here and loading stays on.
    if (task.n()) {
        viewModel.setLoadingState(false)
        setParisLocation(viewModel)
        viewModel.setFlagState(true)
    }
}

private fun showDeleteFavoriteDialog(viewModel: GpsLocationViewModel, state: State<Boolean>, position: Int) {
    fun onDeleteFavoriteConfirmed(position: Int) {
        // The dialog is dismissed before the delete is confirmed.
        viewModel.dismissDialogAction()
        viewModel.confirmDeleteFavorite(id = position)
    }

    // With the focus flag set, the favorite is deleted at once without a dialog.
    if (readFocusFlag(state)) {
        viewModel.confirmDeleteFavorite(id = position)
    } else {
        viewModel.clearSavedLocation()
        viewModel.showDialog(
            dialogState = DialogState(
                visible = true,
                type = DialogType.DELETE_FROM_FAVORITES,
                onPositiveClick = { onDeleteFavoriteConfirmed(position) },
                onCancelClick = { viewModel.dismissDialogAction() },
            ),
        )
    }
}
