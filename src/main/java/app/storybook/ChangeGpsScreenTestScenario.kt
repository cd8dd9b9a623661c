/*
 * Data for one test case of the GPS change screen, covering field text, tooltip, loading, marker
 * drag, device GPS and snackbar.
 */
package app.storybook

import app.gps.GpsPoint
import app.theme4.SnackbarState

/**
 * Every field except name has a default, so a scenario needs to state only what differs.
 */
data class ChangeGpsScreenTestScenario(
    val name: String,
    val snackbarState: SnackbarState = SnackbarState.EMPTY,
    val pointInField: String = "",
    val needToChangeLocation: Boolean = false,
    val tooltipIsShow: Boolean = false,
    val gpsLoading: Boolean = false,
    val point: GpsPoint? = null,
    val selectedLocation: GpsPoint? = null,
    val markerIsDragging: Boolean = false,
    val deviceGpsEnabled: Boolean = false,
)
