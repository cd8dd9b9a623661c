/*
 * Backs a form for saving a GPS location as a favorite. The UI writes the name and coordinate text
 * through the setters and reads them back as Compose State. saveFavorite parses the coordinate
 * text via LocationGateway. Unparsable text raises a snackbar whose action logs a guide click and
 * runs the caller's callback. Parsed text becomes a GpsPoint that is added to FavoritesGateway and
 * published in saveState. Most track methods log each user action twice, once to Kinesis and once
 * to Amplitude.
 */
package app.location.favorite

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider.AMPLITUDE
import analytics.AnalyticsProvider.KINESIS
import app.base.BaseViewModel
import gateway.FavoritesGateway
import app.gps.GpsPoint
import app.res.ResourceIds
import app.theme4.SnackbarState
import kotlin.random.Random
import kotlinx.coroutines.launch
import location.LocationGateway

class GpsFavoriteViewModel(
    private val favoritesGateway: FavoritesGateway,
    private val locationUtils: LocationGateway
) : BaseViewModel() {

    private val _name = mutableStateOf("")
    private val _coordinates = mutableStateOf("")
    /**
     * Starts as "" to null. After a successful save it holds "add favorite" and the stored point,
     * so observers can detect a save by the non-null point.
     */
    private val _saveState = mutableStateOf<Pair<String, GpsPoint?>>("" to null)

    val name: State<String> get() = _name
    val coordinates: State<String> get() = _coordinates
    val saveState: State<Pair<String, GpsPoint?>> get() = _saveState

    /**
     * Logs the screen-shown event once per view model instance, at construction.
     */
    init {
        trackScreenShown()
    }

    fun saveFavorite(context: Context, snackbarAction: () -> Unit) {
        // Logged before parsing, so a save attempt is counted even when the coordinates are
        // rejected.
        trackSaveClicked()
        viewModelScope.launch {
            // Read once, so the parsed numbers and displayCoordinates come from the same text.
            val value = coordinates.value
            val coords = locationUtils.parseCoordinates(value)

            if (coords == null) {
                trackInvalidCoordinates()
                showSnackbar(
                    SnackbarState(
                        true,
                        context.getString(ResourceIds.invalidCoordinates),
                        context.getString(ResourceIds.coordinatesGuide),
                        action = {
                            trackGuideClicked()
                            snackbarAction()
                        })
                )
            } else {
                // The id is drawn from 1 inclusive to Int.MAX_VALUE exclusive, so it is always
                // positive and never equals Int.MAX_VALUE.
                val currentTime = Random.nextInt(1, Int.MAX_VALUE)
                val point =
                    GpsPoint(
                        currentTime,
                        name.value,
                        coords.first.toDouble(),
                        coords.second.toDouble(),
                        displayCoordinates = value,
                        isFavorite = true
                    )

                favoritesGateway.addFavorite(point)
                _saveState.value = "add favorite" to point
            }
        }
    }

    fun setCoordinates(value: String) {
        _coordinates.value = value
    }

    fun setName(value: String) {
        _name.value = value
    }

    fun trackDiscardClicked() {
        themeRepository.analytics().track(
            "gps_location_add_to_favorite_popup_discard_clicked",
            KINESIS
        )
        themeRepository.analytics().track(
            "GPS location add to favorite popup discard clicked",
            AMPLITUDE
        )
    }

    fun trackKeepEditingClicked() {
        themeRepository.analytics().track(
            "gps_location_add_to_favorite_popup_keep_editing_clicked",
            KINESIS
        )
        themeRepository.analytics().track(
            "GPS location add to favorite popup keep editing clicked",
            AMPLITUDE
        )
    }


    fun trackCancelClicked() {
        themeRepository.analytics().track(
            "gps_location_add_to_favorite_cancel_clicked",
            KINESIS
        )
        themeRepository.analytics().track(
            "GPS location add to favorite cancel clicked",
            AMPLITUDE
        )
    }

    fun trackSaveClicked() {
        themeRepository.analytics().track(
            "gps_location_add_to_favorite_save_clicked",
            KINESIS
        )
        themeRepository.analytics().track(
            "GPS location add to favorite save clicked",
            AMPLITUDE
        )
    }

    fun trackScreenShown() {
        themeRepository.analytics().track(
            "gps_location_add_to_favorites_screen_shown",
            KINESIS
        )
        themeRepository.analytics().track(
            "GPS location add to favorites screen shown",
            AMPLITUDE
        )
    }

    /**
     * Unlike the other track methods, this one and trackInvalidCoordinates send only to Amplitude.
     */
    fun trackGuideClicked() {
        themeRepository.analytics().track(
            "GPS location coordinates Guide clicked",
            AMPLITUDE
        )
    }

    fun trackInvalidCoordinates() {
        themeRepository.analytics().track(
            "Invalid coordinates",
            AMPLITUDE
        )
    }
}
