/*
 * Builds a catalog screen that lists fixed sample scenarios for the onboarding, premium,
 * add-to-favorites, favorites-list and change-GPS screens and opens any one of them full screen on
 * tap. The top-level scenario lists are read by GpsChangerScreen, which turns each entry into a
 * plate whose action stores a composable lambda in dialogContent. While that state is non-null,
 * only the stored lambda is composed in place of the list. Each shown screen's close callbacks
 * reset it to null. The back handler does the same, or calls the navigator when no scenario is
 * open.
 */
package app.storybook

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.gps.ui.ChangeGpsScreenInternal
import app.theme4.Dimens
import app.theme4.SnackbarState
import addfavorite.addToFavoritesInternal
import app.favorites.FavoritesPointListInternal
import app.gps.GpsPoint
import app.ui.interactive.textAndIconPlate
import locals.AppLocals
import common.screenBackground
import app.navigation2.FeatureNavigatorViewModel
import ui.onboarding.MockGpsOnboardingInternal
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.qualifier.named
import app.premium.MockGpsPremiumScreenInternal
import theme.AppTheme

/**
 * Two onboarding scenarios, one for each isSmallScreen value; the flag is passed straight to
 * MockGpsOnboardingInternal.
 */
internal val screenSizes =
    listOf(
        MockGpsOnboardingTestScenario("Default Screen", isSmallScreen = false),
        MockGpsOnboardingTestScenario("Small Screen", isSmallScreen = true),
    )

/**
 * Six add-to-favorites scenarios. Positionally, the second argument is the initial name, the third
 * the initial coordinates and the fourth the snackbar state. "With Coordinates" names its argument
 * so that the name keeps its default. The name and coordinates only seed state that the opened
 * screen can then edit; the snackbar state is passed unchanged.
 */
internal val locationSamples =
    listOf(
        AddToFavoritesTestScenario("Initial State"),
        AddToFavoritesTestScenario("With Name", "New York"),
        AddToFavoritesTestScenario("With Coordinates", initialCoordinates = "40.7128° N, 74.0060° W"),
        AddToFavoritesTestScenario(
            "With Very Long Name",
            "Llanfairpwllgwyngyllgogerychwyrndrobwllllantysiliogogogoch",
        ),
        AddToFavoritesTestScenario(
            "With Very Long Coordinates",
            initialCoordinates = "Super long coordinates text to check how the text field behaves with multiple lines of input",
        ),
        AddToFavoritesTestScenario(
            "With Snackbar",
            "London",
            "51.5072° N, 0.1276° W",
            SnackbarState(show = true, message = "Location Saved"),
        ),
    )

/**
 * Four favorites-list scenarios. Only "With Point Selected" passes a selected id (2). Points are
 * matched by id, so that scenario opens with London selected; when no point has the scenario's id,
 * the selection starts as null.
 */
internal val pointLists =
    listOf(
        FavoritesPointListTestScenario("Empty List", emptyList()),
        FavoritesPointListTestScenario(
            "With Points",
            listOf(
                GpsPoint(1, "New York", 40.7128, -74.0060, displayCoordinates = "40.7128° N, 74.0060° W"),
                GpsPoint(2, "London", 51.5072, -0.1276, displayCoordinates = "51.5072° N, 0.1276° W"),
                GpsPoint(3, "Tokyo", 35.6895, 139.6917, displayCoordinates = "35.6895° N, 139.6917° E"),
            ),
        ),
        FavoritesPointListTestScenario(
            "With Point Selected",
            listOf(
                GpsPoint(1, "New York", 40.7128, -74.0060, displayCoordinates = "40.7128° N, 74.0060° W"),
                GpsPoint(2, "London", 51.5072, -0.1276, displayCoordinates = "51.5072° N, 0.1276° W"),
                GpsPoint(3, "Tokyo", 35.6895, 139.6917, displayCoordinates = "35.6895° N, 139.6917° E"),
            ),
            2,
        ),
        FavoritesPointListTestScenario(
            "Long List",
            (1..20).map {
                // Ids come from the range index, giving 1 to 20. Each generated point therefore
                // has a distinct id for the id-based selection and removal in the opened list.
                GpsPoint(
                    id = it,
                    name = "Location $it",
                    latitude = 0.0,
                    longitude = 0.0,
                    displayCoordinates = "Coordinates $it",
                )
            },
        ),
    )

/**
 * Three prices passed as text to MockGpsPremiumScreenInternal, including an empty string and a
 * non-numeric word, so the premium screen is shown with each kind of value.
 */
internal val priceSamples =
    listOf(
        PriceSample("Default Price", "$49.99"),
        PriceSample("Empty Price", ""),
        PriceSample("Text Price", "Included"),
    )

/**
 * Twelve change-GPS scenarios, most of which change one field from its default. Several scenario
 * fields reach ChangeGpsScreenInternal under other parameter names: tooltipIsShow becomes
 * showTooltip, gpsLoading becomes isLoading, markerIsDragging becomes hideControls,
 * deviceGpsEnabled seeds showMapControls, point seeds selectedLocation, and selectedLocation is
 * passed as favoriteLocation.
 */
internal val gpsScreenStates =
    listOf(
        ChangeGpsScreenTestScenario(
            name = "Initial State",
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "With Snackbar",
            snackbarState = SnackbarState(show = true, message = "Coordinates are empty"),
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Need to Change Location",
            needToChangeLocation = true,
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Tooltip Is Shown",
            tooltipIsShow = true,
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "GPS Loading",
            gpsLoading = true,
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Location Activated",
            point =
                GpsPoint(
                    id = 1,
                    latitude = 51.5072,
                    longitude = -0.1276,
                    activated = true,
                    displayCoordinates = "51.5072° N, 0.1276° W",
                ),
            selectedLocation =
                GpsPoint(
                    id = 1,
                    latitude = 51.5072,
                    longitude = -0.1276,
                    activated = true,
                    displayCoordinates = "51.5072° N, 0.1276° W",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Favorite Point",
            point =
                GpsPoint(
                    id = 2,
                    name = "London",
                    latitude = 51.5072,
                    longitude = -0.1276,
                    displayCoordinates = "51.5072° N, 0.1276° W",
                    isFavorite = true,
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Marker is Dragging",
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
            markerIsDragging = true,
        ),
        ChangeGpsScreenTestScenario(
            name = "Device GPS Disabled",
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
            deviceGpsEnabled = false,
        ),
        ChangeGpsScreenTestScenario(
            name = "With Point in Field",
            pointInField = "40.7128, -74.0060",
            point =
                GpsPoint(
                    latitude = 48.8566,
                    longitude = 2.3522,
                    displayCoordinates = "48.8566° N, 2.3522° E",
                ),
        ),
        ChangeGpsScreenTestScenario(
            name = "Null Point",
            point = null,
        ),
        ChangeGpsScreenTestScenario(
            name = "Activated Favorite Point",
            point =
                GpsPoint(
                    id = 3,
                    name = "Tokyo",
                    latitude = 35.6895,
                    longitude = 139.6917,
                    activated = true,
                    displayCoordinates = "35.6895° N, 139.6917° E",
                    isFavorite = true,
                ),
            selectedLocation =
                GpsPoint(
                    id = 3,
                    name = "Tokyo",
                    latitude = 35.6895,
                    longitude = 139.6917,
                    activated = true,
                    displayCoordinates = "35.6895° N, 139.6917° E",
                    isFavorite = true,
                ),
        ),
    )

/**
 * Both parameters have defaults that are resolved at the call site: the theme from AppLocals and
 * the navigator from Koin under the "root" qualifier.
 */
@Composable
fun GpsChangerScreen(
    theme: AppTheme = AppLocals.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(named("root")),
) {
    // Holds the composable currently shown in place of the list, or null while the list is shown.
    // Plate actions set it, and every close callback, as well as the back handler, sets it back to
    // null.
    var dialogContent by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

    // The owner can be null, and then the safe calls skip registration, so no back press is
    // intercepted by this screen.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current
    // The effect reruns on every change of dialogContent and replaces the previous callback with
    // a new one, which is removed when this screen leaves composition. The handler reads
    // dialogContent when back is pressed, not when it was registered.
    DisposableEffect(dialogContent) {
        // The callback is created enabled. While it is registered, the dispatcher hands back
        // presses to it ahead of callbacks that were added earlier.
        val callback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (dialogContent == null) {
                        // With no scenario open, back goes to the navigator's showLoading instead
                        // of closing this screen directly.
                        navigator.showLoading()
                    } else {
                        // With a scenario open, back only closes it and returns to the list. The
                        // state change also reruns the effect, which swaps in a fresh callback.
                        dialogContent = null
                    }
                }
            }
        backDispatcher?.onBackPressedDispatcher?.addCallback(callback)
        // Removing the old callback on each rerun and on disposal keeps a single callback from
        // this screen in the dispatcher; otherwise one would accumulate per change of
        // dialogContent.
        onDispose { callback.remove() }
    }

    // Only one branch is composed at a time. The list's remembered scroll state is dropped while a
    // scenario is open, so closing a scenario shows the list scrolled back to the top.
    if (dialogContent == null) {
        // Scrolling is applied before the system-bar and 16 dp padding, so both paddings lie
        // inside the scrolled content. The background is applied before the scroll and covers the
        // whole screen.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .screenBackground(theme.screenBackground())
                    .verticalScroll(rememberScrollState())
                    .systemBarsPadding()
                    .padding(Dimens.dp16),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each plate's action captures its own scenario in the stored lambda. The lambda
            // passed to the onboarding screen closes it by clearing dialogContent.
            screenSizes.forEach { scenario ->
                textAndIconPlate(
                    "Mock GPS Onboarding - ${scenario.name}",
                    theme.frontTextColor(),
                    theme.outerBackgroundColor(),
                    false,
                    colorResource(theme.backTextColor()),
                    Color.Transparent,
                    action = { dialogContent = { MockGpsOnboardingInternal(theme, scenario.isSmallScreen, { dialogContent = null }) } },
                )
            }
            // Same pattern as the onboarding plates, with the sample's price text as the only
            // scenario input.
            priceSamples.forEach { price ->
                textAndIconPlate(
                    "Mock Location Premium - ${price.name}",
                    theme.frontTextColor(),
                    theme.outerBackgroundColor(),
                    false,
                    colorResource(theme.backTextColor()),
                    Color.Transparent,
                    action = { dialogContent = { MockGpsPremiumScreenInternal(theme, price.price, { dialogContent = null }) } },
                )
            }
            // The name and coordinates are remembered inside the stored lambda, so edits made
            // through the last two callbacks survive recomposition while the screen is open. They
            // return to the scenario's initial values on every reopen, because that state leaves
            // composition on close. The two callbacks after the snackbar state both just close the
            // screen.
            locationSamples.forEach { scenario ->
                textAndIconPlate(
                    "Add To Favorites - ${scenario.name}",
                    theme.frontTextColor(),
                    theme.outerBackgroundColor(),
                    false,
                    colorResource(theme.backTextColor()),
                    Color.Transparent,
                    action = {
                        dialogContent = {
                            val name = remember { mutableStateOf(scenario.initialName) }
                            val coordinates = remember { mutableStateOf(scenario.initialCoordinates) }
                            addToFavoritesInternal(
                                theme,
                                name.value,
                                coordinates.value,
                                scenario.snackBar,
                                { dialogContent = null },
                                { dialogContent = null },
                                { name.value = it },
                                { coordinates.value = it },
                            )
                        }
                    },
                )
            }
            // The points are copied into a snapshot state list on each open. Removals therefore
            // recompose the list without changing the shared scenario data, and reopening restores
            // all points. The selection callback maps an id back to a point, giving null when no
            // point has that id.
            pointLists.forEach { scenario ->
                textAndIconPlate(
                    "Favorites Point List - ${scenario.name}",
                    theme.frontTextColor(),
                    theme.outerBackgroundColor(),
                    false,
                    colorResource(theme.backTextColor()),
                    Color.Transparent,
                    action = {
                        dialogContent = {
                            val points = remember { scenario.points.toMutableStateList() }
                            val selectedPoint =
                                remember {
                                    // Initial selection by id: for "With Point Selected", id 2
                                    // matches London. For the other scenarios it is whatever point
                                    // matches their selectedPointId, or null if none does.
                                    mutableStateOf(
                                        points.firstOrNull { it.id == scenario.selectedPointId },
                                    )
                                }
                            FavoritesPointListInternal(
                                theme,
                                points,
                                selectedPoint.value,
                                { dialogContent = null },
                                { id -> selectedPoint.value = points.firstOrNull { it.id == id } },
                                { id -> points.removeIf { it.id == id } },
                            )
                        }
                    },
                )
            }
            // Per-open state covers the field text, the shown point and the map-controls flag. The
            // location button toggles that flag, so "Device GPS Disabled" starts without map
            // controls and gains them after one click. The other scenario flags are passed as
            // fixed values.
            gpsScreenStates.forEach { scenario ->
                textAndIconPlate(
                    "Change GPS Screen - ${scenario.name}",
                    theme.frontTextColor(),
                    theme.outerBackgroundColor(),
                    false,
                    colorResource(theme.backTextColor()),
                    Color.Transparent,
                    action = {
                        dialogContent = {
                            val locationText =
                                remember {
                                    // Field text prefers pointInField and falls back to the
                                    // point's display coordinates, then to empty when there is no
                                    // point. "With Point in Field" starts with "40.7128,
                                    // -74.0060", "Initial State" with "48.8566° N, 2.3522° E", and
                                    // "Null Point" with an empty field.
                                    mutableStateOf(scenario.pointInField.ifEmpty { scenario.point?.displayCoordinates ?: "" })
                                }
                            val point = remember { mutableStateOf(scenario.point) }
                            val deviceGpsEnabled = remember { mutableStateOf(scenario.deviceGpsEnabled) }
                            ChangeGpsScreenInternal(
                                theme,
                                snackbarState = scenario.snackbarState,
                                text = locationText.value,
                                needChangeLocation = scenario.needToChangeLocation,
                                showMapControls = deviceGpsEnabled.value,
                                showTooltip = scenario.tooltipIsShow,
                                isLoading = scenario.gpsLoading,
                                selectedLocation = point.value,
                                hideControls = scenario.markerIsDragging,
                                favoriteLocation = scenario.selectedLocation,
                                onBackClick = { dialogContent = null },
                                onLocationButtonClick = { deviceGpsEnabled.value = !deviceGpsEnabled.value },
                                onDeleteLocation = {
                                    // Clears the name and favorite flag of the shown point. copy
                                    // keeps the id, coordinates and activated flag. The change
                                    // shows only in the "Favorite Point" and "Activated Favorite
                                    // Point" scenarios, which set a name and favorite.
                                    point.value = point.value?.copy(name = "", isFavorite = false)
                                },
                                onTextChange = { locationText.value = it },
                            )
                        }
                    },
                )
            }
        }
    } else {
        // A safe call is needed even in this branch, because Kotlin cannot smart-cast a property
        // read through a delegate to non-null.
        dialogContent?.invoke()
    }
}

/** One premium sample: its plate's name and the price shown. */
internal data class PriceSample(val name: String, val price: String)
