/*
 * Implements a mock-GPS location screen in Compose, along with the handlers that connect it to
 * GpsLocationViewModel, a FeatureNavigatorViewModel and ChangeGpsService. ChangeGpsScreenInternal
 * takes only plain values and lambdas. It lays out a header, an optional map, a location button, a
 * tooltip, a snackbar, and a bottom panel that is either the change-location prompt or the
 * coordinates panel. The handlers read Compose State through small reader functions at call time
 * and push changes into the view model. They also start or stop the service with
 * foreground-service intents. A restart-required flag is raised when the marker moves away from
 * the running mock point, and it is cleared by start or reset.
 */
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
import app.navigation2.FeatureNavigatorViewModel
import mocknavigation.MockGpsNavigation
import androidx.compose.runtime.MutableState
import app.res.ResourceIds
import app.devsettings.isMockGpsServiceRunning as isServiceRunning
import theme.AppTheme
import app.constants.DefaultDialogModifier
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.itemSpacing
import com.taldezo.mock_gps_impl.service.ChangeGpsService
import android.location.Location
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import location.LocationGateway
import app.ui.interactive.RectangularButton
import app.ui.interactive.RegularOutlineButton
import app.ui.interactive.NotificationSnackbar
import unnamed.BodySemiBoldText as AppText
import androidx.compose.material3.CircularProgressIndicator
import unnamed.BodyRegularText
import unnamed.titleSemiBoldText
import com.google.android.gms.tasks.Task
import app.devsettings.isMockGpsServiceRunning
import app.theme4.Dimens
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.draw.clip
import androidx.constraintlayout.compose.ConstraintLayout
import app.theme4.SnackbarState
import locals.LocalBottomPadding
import com.ralvidor.connect.R
import themes.CustomAppTheme
import themes.DefaultAppTheme

/**
 * Bottom panel with a title row, a text field and an action button. point drives the title and the
 * favorite icon, while activePoint only drives the button's activated look.
 */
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
    // The caller's modifier is chained last through then, so constraints such as constrainAs from
    // ChangeGpsScreenInternal are added after the rounded background and padding instead of
    // replacing them.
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
            // A non-favorite point shows the not-favorite title, a favorite point shows its name,
            // and a null point shows an empty string.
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
            // A favorite point shows the active icon, and a click passes point.id to
            // onIndexSelected. Any other case, including a null point, shows the inactive icon,
            // and a click calls onFavoriteRemove.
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
        // Arguments are positional, so their order has to match VirtualLocationTextField's
        // parameter list exactly; swapping two lambdas of the same type would still compile.
        VirtualLocationTextField(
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
        // When activePoint is null the activated argument is false.
        virtualLocationButton(theme, false, onTrailingAction, activePoint?.isActivated ?: false)
        Spacer(Modifier.height(contentPadding))
    }
}

/**
 * Pops back to the destination with id 0, and configurePopUpTo makes that pop inclusive, so that
 * destination is removed as well.
 */
internal fun navigateClearingBackStack(navBuilder: NavOptionsBuilder) {
    navBuilder.popUpTo(0) { configurePopUpTo(this) }
}

internal fun configurePopUpTo(builder: PopUpToBuilder) {
    builder.inclusive = true
}

/**
 * The view model is told about the steps screen before navigation to the stepsHolder route starts.
 */
internal fun onConfirmNavigate(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation
) {
    viewModel.onOpenSteps()
    navigator.navigate(navApi.stepsHolder.route())
}

/**
 * Only true reaches the view model; a false toggle changes nothing.
 */
internal fun onSaveFlagChanged(viewModel: GpsLocationViewModel, flag: Boolean) {
    if (flag) {
        viewModel.onSaveEnabled()
    }
}

/**
 * The click is always reported first. If the flag state is false, the prompt is recorded and an
 * ADD_POINT_TO_FAVORITE dialog is shown; otherwise navigation goes straight to the step found for
 * the current text.
 */
internal fun onFavoriteClicked(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation,
    state: State<Boolean>,
    state2: State<String>
) {
    viewModel.onFavoriteClicked()
    if (!readFlag(state)) {
        viewModel.onFavoritePromptShown()
        val type = DialogType.ADD_POINT_TO_FAVORITE
        // The positive lambda reads state2 when it runs, not when the dialog is built, so text
        // typed while the dialog is open is used for the lookup.
        viewModel.showDialog(
            DialogState(
                true,
                type,
                onPositiveAction = { onDismissAndNavigate(viewModel, navigator, navApi, state2) },
                onDismissAction = { onDismissInput(viewModel) }
            )
        )
    } else {
        navigator.navigate(navApi.findStep(readText(state2)).route())
    }
}

/**
 * The dialog is hidden before navigating, and the step text is read at the moment of the click.
 */
internal fun onDismissAndNavigate(
    viewModel: GpsLocationViewModel,
    navigator: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation,
    state: State<String>
) {
    viewModel.hideDialog()
    navigator.navigate(navApi.findStep(readText(state)).route())
}

internal fun onDismissInput(viewModel: GpsLocationViewModel) {
    viewModel.hideDialog()
}

/**
 * Empty text and text that parseCoordinates rejects (null) are ignored. A pair is taken as
 * latitude first, longitude second; for example, 52.5 and 13.4 become a marker at latitude 52.5,
 * longitude 13.4.
 */
internal fun onCoordinatesEntered(
    gateway: LocationGateway,
    viewModel: GpsLocationViewModel,
    context: Context,
    state: State<String>,
    state2: State<GpsPoint?>
) {
    if (readText(state).isNotEmpty()) {
        val pair = gateway.parseCoordinates(readText(state))
        if (pair != null) {
            val gpsPoint2 = GpsPoint(
                latitude = pair.first,
                longitude = pair.second
            )
            viewModel.logEvent("gps_pin_moved_coordinates")
            viewModel.setMarkerPoint(gpsPoint2)
            // This only ever sets the restart flag to true; the flag is cleared only in
            // onStartClicked and onResetLocation.
            if (needsServiceRestart(context, readActivePoint(state2), gpsPoint2)) {
                viewModel.setRestartRequired(true)
            }
        }
    }
}

// True when the service is running and the marker moved away from the current point.
fun needsServiceRestart(context: Context, currentPoint: GpsPoint?, markerPoint: GpsPoint): Boolean {
    // With no current point the service state is not checked at all. Otherwise, for example, a
    // running service at point A with the marker at point B yields true, and equality relies on
    // GpsPoint's equals.
    if (currentPoint == null) {
        return false
    }
    return isServiceRunning(context) && currentPoint != markerPoint
}

/**
 * The click is reported and the restart flag is cleared even when no point is selected; the
 * service starts only for a non-null point.
 */
internal fun onStartClicked(
    viewModel: GpsLocationViewModel,
    state: State<GpsPoint?>,
    context: Context,
    locationUtils: LocationGateway,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation
) {
    viewModel.onStartClicked()
    viewModel.setRestartRequired(false)
    val point = readPoint(state)
    if (point != null) {
        startMockLocationService(context, locationUtils, point, navigatorViewModel, navApi)
    }
}

/**
 * Puts the marker back on the active point; when there is none, the marker stays where it is but
 * the restart flag is still cleared.
 */
internal fun onResetLocation(viewModel: GpsLocationViewModel, state: State<GpsPoint?>) {
    viewModel.onResetClicked()
    viewModel.setRestartRequired(false)
    val point = readActivePoint(state)
    if (point != null) {
        viewModel.setMarkerPoint(point)
    }
}

/**
 * With GPS enabled, the point is sent to ChangeGpsService under the extra key "mock gps point".
 * With GPS disabled, nothing is started and navigation goes to setupSteps(true) instead.
 */
fun startMockLocationService(
    ctx: Context,
    locationUtils: LocationGateway,
    point: GpsPoint,
    navigatorViewModel: FeatureNavigatorViewModel,
    navApi: MockGpsNavigation
) {
    if (locationUtils.isGpsEnabled(ctx)) {
        val intent = Intent(ctx, ChangeGpsService::class.java)
        intent.putExtra("mock gps point", point)
        ctx.startForegroundService(intent)
    } else {
        navigatorViewModel.navigate(navApi.setupSteps(true).route())
    }
}

/**
 * Fixed point that onLocationTask uses whenever no device location is available.
 */
internal fun setParisLocation(viewModel: GpsLocationViewModel) {
    viewModel.setMarkerPoint(
        GpsPoint(
            latitude = 48.8566,
            longitude = 2.3522
        )
    )
}

/**
 * The clear is reported before the search text is emptied.
 */
internal fun clearSearchInput(viewModel: GpsLocationViewModel) {
    viewModel.onSearchCleared()
    viewModel.setSearchText("")
}

/**
 * Prompt that ChangeGpsScreenInternal shows in place of CoordinatesInput. Here the caller's
 * modifier is the start of the chain, unlike in CoordinatesInput.
 */
@Composable
fun NeedChangeLocation(
    appTheme: AppTheme = DefaultDialogModifier(),
    modifier: Modifier = Modifier,
    onPrimaryClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {}
) {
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
        RectangularButton(
            text = stringResource(id = ResourceIds.needChangeLocationPrimaryButton),
            theme = appTheme,
            clickAction = onPrimaryClick,
        )

        // Gap
        Spacer(Modifier.height(Dimens.contentPadding))

        // Button Outline
        RegularOutlineButton(
            buttonText = stringResource(id = ResourceIds.needChangeLocationSecondaryButton),
            textColor = colorResource(appTheme.secondaryText()),
            borderColor = colorResource(appTheme.secondaryText()),
            backgroundColor = Color.Transparent,
            contentPadding = PaddingValues(
                start = Dimens.contentPadding,
                top = Dimens.buttonVerticalPadding,
                end = Dimens.contentPadding,
                bottom = Dimens.buttonVerticalPadding
            ),
            modifier = Modifier.fillMaxWidth(),
            clickAction = onSecondaryClick,
        )
    }
}

internal fun requestCurrentLocation(
    context: Context,
    viewModel: GpsLocationViewModel,
    locationGateway: LocationGateway,
    skipFlagUpdate: Boolean
) {
    // Loading is switched on before the request starts; onLocationTask switches it off once isSuccessful or
    // isComplete is true.
    viewModel.setLoadingState(true)
    // skipFlagUpdate is passed on as onLocationTask's isFirstTime, so true here makes the received
    // location also be saved. onUseCurrentLocation passes false, which skips the save.
    locationGateway.requestLocationUpdates(context) { task ->
        onLocationTask(viewModel, skipFlagUpdate, task)
    }
}

/**
 * When the active point is activated and the mock service is running, the active point is shown
 * directly and no device location is requested; otherwise a request starts with loading on.
 */
internal fun onUseCurrentLocation(
    viewModel: GpsLocationViewModel,
    context: Context,
    locationGateway: LocationGateway,
    state: State<GpsPoint?>
) {
    viewModel.trackGpsButtonClicked()
    val activePoint = readActivePoint(state)
    if (activePoint != null && activePoint.isActivated && isMockGpsServiceRunning(context)) {
        viewModel.setLocation(readActivePoint(state)!!)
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
    // The shutdown is requested by a start intent carrying the boolean extra "shut down service"
    // to the same service class.
    val intent = Intent(ctx, ChangeGpsService::class.java)
    intent.putExtra("shut down service", true)
    ctx.startForegroundService(intent)
}

// Applies the result of a current-location request; without a location the default one is used.
internal fun onLocationTask(viewModel: GpsLocationViewModel, isFirstTime: Boolean, task: Task<*>) {
    // When isSuccessful is true, only result is read; a null result falls back the same way as the isComplete branch.
    if (task.isSuccessful) {
        // The result is cast to Location. For example, a fix at latitude 40.7 and longitude -74.0
        // becomes the shown location, clears the fallback flag, is saved only when isFirstTime is
        // true, turns loading off and sets the flag state to true.
        val result = task.result as Location?
        if (result != null) {
            val gpsPoint =
                GpsPoint(latitude = result.latitude, longitude = result.longitude)
            viewModel.setLocation(gpsPoint)
            viewModel.setUsingFallbackLocation(false)
            if (isFirstTime) viewModel.saveLocation(gpsPoint)
            viewModel.setLoadingState(false)
            viewModel.setFlagState(true)
        } else {
            viewModel.setLoadingState(false)
            setParisLocation(viewModel)
            viewModel.setFlagState(true)
            viewModel.setUsingFallbackLocation(true)
        }
        // Return so the isComplete branch below is never also applied to the same task.
        return
    }
    // When neither isSuccessful nor isComplete is true, no state changes here and loading stays on.
    if (task.isComplete) {
        // A task that completed without success gets the same fallback as a null result: loading
        // off, fixed point, flag true, fallback flag true.
        viewModel.setLoadingState(false)
        setParisLocation(viewModel)
        viewModel.setFlagState(true)
        viewModel.setUsingFallbackLocation(true)
    }
}

/**
 * When the focus flag is true, the favorite with this id is deleted at once with no dialog.
 * Otherwise the saved location is cleared first, and a DELETE_FROM_FAVORITES dialog defers the
 * deletion to its positive action.
 */
internal fun showDeleteFavoriteDialog(viewModel: GpsLocationViewModel, state: State<Boolean>, position: Int) {
    // This position parameter shadows the outer one, and the dialog passes the outer value in. The
    // dialog is dismissed before the deletion is confirmed.
    fun onDeleteFavoriteConfirmed(position: Int) {
        viewModel.dismissDialogAction()
        viewModel.confirmDeleteFavorite(id = position)
    }

    if (readFocusFlag(state)) {
        viewModel.confirmDeleteFavorite(id = position)
    } else {
        viewModel.clearSavedLocation()
        viewModel.showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.DELETE_FROM_FAVORITES,
                onPositiveAction = { onDeleteFavoriteConfirmed(position) },
                onDismissAction = { viewModel.dismissDialogAction() },
            ),
        )
    }
}

/**
 * Stateless screen layout: every visible state comes in as a parameter, and every interaction
 * leaves through a lambda.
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
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(PaddingValues(bottom = LocalBottomPadding.current))
            .statusBarsPadding()
    ) {
        // All seven references are created, but only one of changeLocationRef and contentRef is
        // placed, depending on needChangeLocation.
        val (headerRef, mapRef, contentRef, buttonRef, changeLocationRef, tooltipRef, snackbarRef) = createRefs()

        // Arguments are positional: the first lambda is the back action and the second is the
        // header action.
        TopBar(
            theme,
            Modifier.constrainAs(headerRef) {
                top.linkTo(parent.top)
            },
            onBackClick,
            onHeaderActionClick
        )

        // No other element links to mapRef, so the layout still resolves when the map is left out.
        if (showMap) {
            OpenScreenMap(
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

        // CustomAppTheme supplies locationButtonBackground, and every other theme supplies
        // locationButtonColor.
        val buttonColor = if (theme is CustomAppTheme) {
            colorResource(theme.locationButtonBackground)
        } else {
            colorResource(theme.locationButtonColor)
        }

        Box(
            modifier = Modifier
                .size(Dimens.spacing48)
                .constrainAs(buttonRef) {
                    end.linkTo(parent.end)
                    // The button is anchored above whichever bottom panel is shown; the tooltip
                    // and snackbar use the same choice, so all three move together.
                    bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
                }
                .background(buttonColor, RoundedCornerShape(cornerRadius))
                .clip(RoundedCornerShape(cornerRadius))
                .clickable(onClick = onLocationButtonClick),
            contentAlignment = Alignment.Center
        ) {
            // While loading, a spinner replaces the icon; the icon is the saved variant only when
            // favoriteLocation is non-null and saved.
            if (isLoading) {
                CircularProgressIndicator(Modifier.size(Dimens.iconSize), color = Color.White)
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
            Tooltip(
                theme,
                onDismissTooltip,
                Modifier.constrainAs(tooltipRef) {
                    bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
                }
            )
        }

        // The offset lambdas return the full height, so the snackbar slides up from just below its
        // own bounds and leaves the same way.
        AnimatedVisibility(
            visible = snackbarState.show,
            modifier = Modifier.constrainAs(snackbarRef) {
                bottom.linkTo(if (needChangeLocation) changeLocationRef.top else contentRef.top)
            },
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            NotificationSnackbar(snackbarState.message, theme, onActionClick = snackbarState.action, actionText = snackbarState.actionMessage)
        }

        // Exactly one bottom panel is shown: the prompt when a location change is needed, the
        // coordinates panel otherwise.
        if (needChangeLocation) {
            NeedChangeLocation(
                theme,
                Modifier.constrainAs(changeLocationRef) {
                    bottom.linkTo(parent.bottom)
                },
                onConfirmChangeLocation,
                onDismissChangeLocation
            )
        } else {
            // Positional mapping into CoordinatesInput: favoriteLocation becomes activePoint,
            // selectedLocation becomes point, onDeleteLocation becomes onPrimaryAction,
            // onOpenFavorites becomes onSecondaryAction, onSaveLocation becomes onTrailingAction,
            // onDismissTooltip becomes onAddFavorite, onRefreshLocation becomes onFavoriteRemove,
            // onTimerChange becomes onIndexSelected, onTextChange becomes onTextChanged and
            // onSaveToggle becomes onToggleChanged.
            CoordinatesInput(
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

// The screen's readers and writers of its states.
internal fun readText(state: State<String>) = state.value
/**
 * Readers return value at call time, so handlers invoked from clicks or dialog actions see the
 * latest state rather than the value from the last composition.
 */
internal fun readFlag(state: State<Boolean>) = state.value
internal fun readFocusFlag(state: State<Boolean>) = state.value
internal fun readBooleanState(state: State<Boolean>) = state.value
internal fun readEnabledFlag(state: State<Boolean>) = state.value
internal fun readPoint(state: State<GpsPoint?>) = state.value
internal fun readActivePoint(state: State<GpsPoint?>) = state.value
internal fun activeMockPoint(state: State<GpsPoint?>) = state.value
/**
 * Writers assign value directly; on a Compose MutableState this makes composables that read it
 * recompose.
 */
internal fun setFlagState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEnabledFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
