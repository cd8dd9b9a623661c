package app.gps.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogState
import app.dialog.DialogType
import app.theme4.Dimens
import app.res.ResourceIds
import app.settings.SystemSettings
import app.shapes.TooltipArrow
import theme.AppTheme
import app.themes.DarkAppTheme
import themes.DefaultAppTheme
import location.LocationGateway
import unnamed.BodyRegularText
import unnamed.BodySemiBoldText
import unnamed.TitleSemiBoldText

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
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            // Re-reads the location setting on every resume, because the user may have switched it
            // while the system settings screen was open.
            setFlagState(setIsGpsEnabled, locationGateway.isLocationEnabled(context))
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
                            SystemSettings.openLocationSettings(context)
                        }
                    )
                )
            }
            // Checked after the dialog step, so a resume that follows the settings trip requests
            // the current location even if GPS is still off and the dialog was just offered again.
            // The flag is only set by the dismiss action below.
            if (readEnabledFlag(setCenterMarker)) {
                requestCurrentLocation(context, viewModel, locationGateway, false)
            }
        }
        // Stop clears the screen state. Every other event is ignored.
        Lifecycle.Event.ON_STOP -> viewModel.resetState()
        else -> {}
    }
}

@Composable
fun Tooltip(
    theme: AppTheme = DefaultAppTheme(),
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Reuses the caller's modifier, so whatever it adds applies to both the outer column and
        // this bubble.
        Column(
            modifier = modifier.background(
                colorResource(theme.tooltipBackgroundColor()),
                RoundedCornerShape(Dimens.cornerRadius())
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // The weight lets the title take all remaining width, which pushes the close icon
                // to the row's end.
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
                // Null interaction source and indication give the close icon no ripple. The
                // padding comes after clickable, so it is part of the touch area.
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

            // The three bullet rows match except the text. Only the last one adds bottom padding,
            // which closes the bubble.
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

        // Uses the bubble's background color so the arrow reads as part of it. It sits outside the
        // inner column, below the rounded shape.
        TooltipArrow(color = colorResource(theme.tooltipBackgroundColor()))
    }
}

@Composable
fun TopBar(
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onClose: () -> Unit = {},
) {
    // Full width and background come before the caller's modifier, so padding passed in lands
    // inside the colored bar.
    Row(
        modifier = Modifier.fillMaxWidth().background(colorResource(theme.topBarBackgroundColor())).then(modifier),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back icon runs onClick, and the action image at the far end runs onClose.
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

        // An Image rather than an Icon, so no theme tint is applied and the drawable keeps its own
        // colors.
        Image(
            imageVector = ImageVector.vectorResource(theme.topBarActionIcon()),
            contentDescription = "",
            modifier = Modifier.clickable(onClick = onClose)
        )
    }
}
