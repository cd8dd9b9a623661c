package app.gps.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.constraintlayout.compose.ConstraintLayout

import designsystem.LoadingAnimation
import app.theme4.SnackbarState
import designsystem.buttonSize
import designsystem.cornerRadius
import designsystem.iconSize

import locals.LocalBottomPadding

import app.gps.GpsPoint

import com.ralvidor.connect.R

import theme.AppTheme

import themes.CustomAppTheme
import themes.DefaultAppTheme

/**
 * Every parameter has a default, so the screen can be called with no arguments.
 */
@Composable
@Suppress("FrequentlyChangingValue")
internal fun ChangeGpsScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    snackbarState: SnackbarState = SnackbarState(false),
    text: String = "",
    needChangeLocation: Boolean = false,
    showTooltip: Boolean = false,
    hideControls: Boolean = false,
    isLoading: Boolean = false,
    selectedLocation: GpsPoint? = null,
    showMap: Boolean = true,
    showMapControls: Boolean = false,
    favoriteLocation: GpsPoint? = null,
    onSaveLocation: () -> Unit = {},
    onLocationButtonClick: () -> Unit = {},
    onDeleteLocation: () -> Unit = {},
    onOpenFavorites: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onHeaderActionClick: () -> Unit = {},
    onRefreshLocation: () -> Unit = {},
    onConfirmChangeLocation: () -> Unit = {},
    onDismissChangeLocation: () -> Unit = {},
    onDismissTooltip: () -> Unit = {},
    onMapClick: () -> Unit = {},
    onTimerChange: (Int) -> Unit = {},
    onSaveToggle: (Boolean) -> Unit = {},
    onCoordinatesSelected: (Double, Double, Boolean, String) -> Unit = { _, _, _, _ -> },
    onTextChange: (String) -> Unit = {},
) {
    // The navigation-bar inset and LocalBottomPadding are both applied at the bottom, so
    // bottom-anchored panels clear both.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(PaddingValues(bottom = LocalBottomPadding.current))
            .statusBarsPadding()
    ) {
        // Some refs stay unused in a given composition: mapRef when showMap is false, and the
        // button, tooltip, snackbar and bottom-panel refs when hideControls returns early.
        val (headerRef, mapRef, contentRef, buttonRef, changeLocationRef, tooltipRef, snackbarRef) = createRefs()

        ChangeGpsHeader(
            theme,
            Modifier.constrainAs(headerRef) {
                top.linkTo(parent.top)
            },
            onBackClick,
            onHeaderActionClick
        )

        if (showMap) {
            LocationMapSection(
                theme,
                selectedLocation,
                Modifier
                    .fillMaxWidth()
                    .constrainAs(mapRef) {
                        top.linkTo(headerRef.bottom)
                    },
                showMapControls,
                onMapClick,
                onCoordinatesSelected
            )
        }

        // With the controls hidden only the header and the map are laid out
        if (hideControls) return@ConstraintLayout

        // CustomAppTheme takes the button color from locationButtonBackground. Every other theme
        // uses locationButtonColor.
        val buttonColor = if (theme is CustomAppTheme) {
            colorResource(theme.locationButtonBackground)
        } else {
            colorResource(theme.locationButtonColor)
        }

        // The background is drawn with the rounded shape. Clipping before clickable keeps the
        // click ripple inside the same rounded corners.
        Box(
            modifier = Modifier
                .size(buttonSize)
                .constrainAs(buttonRef) {
                    end.linkTo(parent.end)
                    // Exactly one of changeLocationRef and contentRef is laid out, picked by the
                    // same needChangeLocation flag below. Anchoring to the other ref would link
                    // the button to a composable that isn't in the layout.
                    bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
                }
                .background(buttonColor, RoundedCornerShape(cornerRadius))
                .clip(RoundedCornerShape(cornerRadius))
                .clickable(onClick = onLocationButtonClick),
            contentAlignment = Alignment.Center
        ) {
            // While loading, the animation replaces the icon, and the box stays clickable.
            if (isLoading) {
                LoadingAnimation(R.raw.loading, iconSize)
            } else {
                // The icon reflects whether the favorite location is saved
                Icon(
                    imageVector = ImageVector.vectorResource(
                        if (favoriteLocation != null && favoriteLocation.isSaved) theme.savedLocationIcon else theme.locationIcon
                    ),
                    contentDescription = "",
                    tint = Color.White
                )
            }
        }

        if (showTooltip) {
            LocationTooltip(
                theme,
                onDismissTooltip,
                Modifier.constrainAs(tooltipRef) {
                    // Uses the same needChangeLocation anchor as the button, so the tooltip sits
                    // above whichever bottom panel is present.
                    bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
                }
            )
        }

        // The slide offset is the snackbar's own full height, so it enters from below its final
        // position and leaves the same way.
        AnimatedVisibility(
            visible = snackbarState.visible,
            modifier = Modifier.constrainAs(snackbarRef) {
                // Uses the same anchor again, so the snackbar slides in above the active bottom
                // panel.
                bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
            },
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            ChangeGpsSnackbar(snackbarState, theme)
        }

        if (needChangeLocation) {
            NeedChangeLocationPanel(
                theme,
                Modifier.constrainAs(changeLocationRef) {
                    bottom.linkTo(parent.bottom)
                },
                onConfirmChangeLocation,
                onDismissChangeLocation
            )
        } else {
            ChangeGpsContent(
                theme,
                Modifier.constrainAs(contentRef) {
                    bottom.linkTo(parent.bottom)
                },
                text,
                favoriteLocation,
                selectedLocation,
                onDeleteLocation,
                onOpenFavorites,
                onSaveLocation,
                onDismissTooltip,
                onRefreshLocation,
                onTimerChange,
                onTextChange,
                onSaveToggle
            )
        }
    }
}
