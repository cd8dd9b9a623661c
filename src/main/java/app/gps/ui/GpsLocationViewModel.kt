/*
 * Holds the screen state for choosing and applying a mock GPS point, and passes user actions on to
 * a favorites gateway, a settings repository and analytics. Compose State holders carry values the
 * screen sets itself, such as the selected point, the coordinates text and several flags.
 * StateFlows built with stateIn mirror what the gateway and the repository emit. Writes run in
 * viewModelScope coroutines, so they finish after the calling method returns and stop when the
 * scope is cancelled. Most members near the end are one-line aliases onto the methods above them.
 */
package app.gps.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.gps.GpsPoint
import gateway.FavoritesGateway
import repository.MockGpsRepository
import app.theme4.SnackbarState
import kotlinx.coroutines.flow.map
import analytics.AnalyticsProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GpsLocationViewModel(private val gateway: FavoritesGateway, private val settings: MockGpsRepository) : BaseViewModel() {

    /**
     * These are private mutable holders, and each one is exposed below as a read-only State, so
     * only this class can assign them.
     */
    private val _locationState = mutableStateOf<GpsPoint?>(null)
    private val _loadingState = mutableStateOf(false)
    private val _trackingState = mutableStateOf(false)
    private val _flagState = mutableStateOf(false)
    /**
     * Only delayFlagUpdate writes this holder, and it delays clearing it.
     */
    private val _delayedFlag = mutableStateOf(false)
    /**
     * setLocation rewrites this on every point change, so any typed text is replaced when a point
     * is selected.
     */
    private val _coordinatesText = mutableStateOf("")

    /**
     * This sends one event to each provider, the snake_case name to one and the spaced name to the
     * other, and most track methods below follow the same pattern.
     */
    private fun trackFavoritesDeleteClicked() {
        // Analytics: Track favorites delete clicked
        themeRepository.analytics().track("gps_location_favorites_delete_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location favorites delete clicked", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order. The holders above exist
     * when this block runs, but the fields declared after it, such as delayedFlagJob, _simpleState
     * and the stateIn flows, are not set yet, and this block touches none of them.
     */
    init {
        trackMainScreenShown()

        // Check GPS status on startup
        observeGpsTracking()
    }

    private fun trackMainScreenShown() {
        // Analytics: Track main screen shown
        themeRepository.analytics().track("gps_location_main_screen", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location main screen", AnalyticsProvider.AMPLITUDE)
    }

    private fun observeGpsTracking() {
        viewModelScope.launch {
            // This reads only the first emission of the activation flow and then stops. An empty
            // result means nothing is activated, so sync is requested once, and later changes are
            // not watched here.
            val isGpsEnabled = gateway.observeActivated().first().isNotEmpty()
            if (!isGpsEnabled) gateway.sync()
        }
    }

    fun saveLocation(loc: GpsPoint) {
        // The caller gets no result, and the save is dropped if the scope is cancelled before it
        // runs.
        viewModelScope.launch { gateway.saveLocation(loc) }
    }

    // Set tracking state
    fun setTrackingState(newState: Boolean) {
        _trackingState.value = newState
    }

    // Passes the id to the gateway, then clears id, name and favorite flag of the current point
    fun reloadLocation(id: Int) {
        // The event is logged before the coroutine starts, so it is sent even if the removal later
        // fails.
        trackFavoritesDeleteClicked()
        viewModelScope.launch {
            gateway.removeFavorite(id)
            // The current point is read only after removeFavorite returns, and if no point is set
            // nothing is cleared. Going through setLocation also rewrites the coordinates text
            // from the cleared point.
            _locationState.value?.let {
                it.copy(
                    id = 0,
                    name = "",
                    isFavorite = false
                )?.let { cleared -> setLocation(cleared) }
            }
        }
    }

    fun resetState() {
        viewModelScope.launch {
            // Both calls run in one coroutine, so sync starts only after refreshFavorites returns.
            gateway.refreshFavorites()
            gateway.sync()
        }
    }

    /**
     * Each getter returns its holder typed as read-only State, so the screen can observe the value
     * but not assign it.
     */
    val coordinatesText: State<String>
        get() = _coordinatesText

    val locationState: State<GpsPoint?>
        get() = _locationState

    val loadingState: State<Boolean>
            get() = _loadingState

    val trackingState: State<Boolean>
            get() = _trackingState

    val flagState: State<Boolean>
            get() = _flagState

    val delayedFlag: State<Boolean>
            get() = _delayedFlag

    fun trackAddToFavoritesClicked() {
        // Analytics: Track add to favorites clicked
        themeRepository.analytics().track("gps_location_add_to_favorites_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location add to favorites clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackPinMovedChangeClicked() {
        // Analytics: Track pin moved change clicked
        themeRepository.analytics().track("GPS location pin moved change clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackCoordinatesInputClear() {
        // Analytics: Track coordinates input clear
        themeRepository.analytics().track("gps_location_coordinates_input_clear", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location coordinates input clear", AnalyticsProvider.AMPLITUDE)
    }

    fun trackGpsPopupEnableClicked() {
        // Analytics: Track GPS popup enable clicked
        themeRepository.analytics().track("gps_location_turn_on_gps_tracking_popup_enable_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location turn on GPS tracking popup enable clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackFavoritesScreenClicked() {
        // Analytics: Track favorites screen clicked
        themeRepository.analytics().track("gps_location_favorites_screen_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location favorites screen clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackGpsButtonClicked() {
        // Analytics: Track GPS button clicked
        themeRepository.analytics().track("gps_location_gps_button_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location GPS button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackInstructionsInfoClicked() {
        // Analytics: Track instructions info clicked
        themeRepository.analytics().track("gps_location_instructions_info_button_clicked", AnalyticsProvider.KINESIS)
        themeRepository.analytics().track("GPS location instructions info button clicked", AnalyticsProvider.AMPLITUDE)
    }

    fun trackInstructionsShown(usageCount: Int, isInfo: Boolean) {
            // Analytics: Track instructions shown
            val referrer = when {
                // isInfo takes priority over usageCount. (0, true) gives the info-button referrer
                // and (0, false) gives the first-time one. Any other count, negatives included,
                // such as (3, false), gives the second-time one.
                isInfo -> "gps_location_instructions_info_button"
                usageCount == 0 -> "gps_location_instructions_auto_first_time"
                else -> "gps_location_instructions_auto_second_time"
            }
            // The same referrer goes to both providers as an event property.
            themeRepository.analytics().track(
                "gps_location_instructions_shown", mapOf("event_properties__referrer" to referrer),
                AnalyticsProvider.KINESIS
            )
            themeRepository.analytics().track(
                "GPS location instructions shown", mapOf("event_properties__referrer" to referrer),
                AnalyticsProvider.AMPLITUDE
            )
        }

        /**
         * This event goes to one provider only, while trackPinMovedChangeClicked and
         * trackPinMovedKeepPrevious send only to the other.
         */
        fun trackInstructionsClosed() {
            // Analytics: Track instructions close clicked
            themeRepository.analytics().track("gps_location_instructions_close_clicked", AnalyticsProvider.KINESIS)
        }

        fun trackInvalidFormatGuideClicked() {
            // Analytics: Track invalid format guide clicked
            themeRepository.analytics().track(
                "gps_location_invalid_coordinates_format_guide_clicked",
                AnalyticsProvider.KINESIS
            )
            themeRepository.analytics().track(
                "GPS location invalid coordinates format guide clicked",
                AnalyticsProvider.AMPLITUDE
            )
        }

        fun trackInvalidFormatShown() {
            // Analytics: Track invalid format shown
            themeRepository.analytics().track("gps_location_invalid_coordinates_format_shown", AnalyticsProvider.KINESIS)
            themeRepository.analytics().track("GPS location invalid coordinates format shown", AnalyticsProvider.AMPLITUDE)
        }

        fun trackGpsPopupKeepOffClicked() {
            // Analytics: Track GPS popup keep it off clicked
            themeRepository.analytics().track(
                "gps_location_turn_on_gps_tracking_popup_keep_it_off_clicked",
                AnalyticsProvider.KINESIS
            )
            themeRepository.analytics().track(
                "GPS location turn on GPS tracking popup keep it off clicked",
                AnalyticsProvider.AMPLITUDE
            )
        }

        fun trackPinMovedKeepPrevious() {
            // Analytics: Track pin moved keep previous clicked
            themeRepository.analytics().track("GPS location pin moved keep previous clicked", AnalyticsProvider.AMPLITUDE)
        }

        fun trackCoordinatesInputClicked() {
            // Analytics: Track coordinates input clicked
            themeRepository.analytics().track("gps_location_coordinates_input_clicked", AnalyticsProvider.KINESIS)
            themeRepository.analytics().track("GPS location coordinates input clicked", AnalyticsProvider.AMPLITUDE)
        }

        fun trackGpsPopupShown() {
            // Analytics: Track GPS popup shown
            themeRepository.analytics().track("gps_location_popup_turn_on_gps_tracking_shown", AnalyticsProvider.KINESIS)
            themeRepository.analytics().track("GPS location popup turn on GPS tracking shown", AnalyticsProvider.AMPLITUDE)
        }

        /**
         * moveType is passed through unchanged as the move_type property.
         */
        fun trackPinMoved(moveType: String) {
            // Analytics: Track pin moved
            themeRepository.analytics().track(
                "gps_location_pin_moved", mapOf("event_properties__move_type" to moveType),
                AnalyticsProvider.KINESIS
            )
            themeRepository.analytics().track(
                "GPS location pin moved", mapOf("event_properties__move_type" to moveType),
                AnalyticsProvider.AMPLITUDE
            )
        }

        fun trackSetLocationClicked(referrer: String) {
            // Analytics: Track set location clicked
            themeRepository.analytics().track(
                "gps_location_set_location_clicked", mapOf("event_properties__referrer" to referrer),
                AnalyticsProvider.KINESIS
            )
            themeRepository.analytics().track(
                "GPS location set location clicked", mapOf("event_properties__referrer" to referrer),
                AnalyticsProvider.AMPLITUDE
            )
        }

        fun trackSetLocationDisabled() {
            // Analytics: Track set location disabled
            themeRepository.analytics().track("gps_location_set_location_disabled", AnalyticsProvider.KINESIS)
            themeRepository.analytics().track("GPS location set location disabled", AnalyticsProvider.AMPLITUDE)
        }

        /**
         * Each call builds a new StateFlow whose eager collection starts at once in viewModelScope
         * and lasts until the scope ends. It holds null until the gateway emits, and getPinFlow
         * builds the same kind of flow from the same source.
         */
        fun getLocationFlow(): StateFlow<GpsPoint?> {
        return gateway.observePoint()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }

    /**
     * This holds 0 until the gateway's first count arrives.
     */
    fun getSavedFavoritesFlow(): StateFlow<Int> {
        return gateway.observeFavoritesCount()
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    }

    fun getPinFlow(): StateFlow<GpsPoint?> {
        return gateway.observePoint()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }

    /**
     * This starts at true before the first emission, and after that it is true whenever the
     * activation list is non-empty.
     */
    fun getGpsTrackingFlow(): StateFlow<Boolean> {
        return gateway.observeActivated().map { it.isNotEmpty() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    }

    /**
     * After the first emission this is the inverse of getGpsTrackingFlow, but it also starts at
     * true, so both read true until the gateway emits.
     */
    fun getAutoRequestFlow(): StateFlow<Boolean> {
        return gateway.observeActivated().map { it.isEmpty() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)
    }

    /**
     * This makes the same gateway call as clearSavedLocation, and neither method changes the local
     * state holders.
     */
    fun refreshLocation() {
        viewModelScope.launch {
            gateway.refreshFavorites()
        }
    }

    fun setCoordinatesText(value: String) {
        _coordinatesText.value = value
    }

    fun clearSavedLocation() {
        viewModelScope.launch {
            gateway.refreshFavorites()
        }
    }

    fun stopGpsTracking() {
        viewModelScope.launch {
            // The tracking and auto-request flows change only once the gateway emits the new
            // activation state.
            gateway.setAllActivated(false)
        }
    }

    /**
     * This holds the pending delayFlagUpdate coroutine so that a newer call can cancel it.
     */
    private var delayedFlagJob: Job? = null

    // Clearing the flag waits 300 ms; setting it takes effect at once
    fun delayFlagUpdate(enabled: Boolean) {
        // Cancelling first makes the last call win. If false is followed by true within 300 ms,
        // the pending clear is cancelled and the flag ends true without ever turning false.
        delayedFlagJob?.cancel()
        delayedFlagJob = viewModelScope.launch {
            if (!enabled) delay(300)
            _delayedFlag.value = enabled
        }
    }

    fun setLocation(point: GpsPoint) {
        // The point is set before the text, so both holders change within the same call.
        _locationState.value = point

        // Use the point's own coordinates text, otherwise "latitude,longitude"
        if (point.displayCoordinates.isNotEmpty()) {
            setCoordinatesText(point.displayCoordinates)
        } else {
            // The two values are joined with a comma and no space, so 52.5 and 13.4 give
            // "52.5,13.4".
            setCoordinatesText("${point.latitude},${point.longitude}")
        }
    }

    fun setFlagState(state: Boolean) {
        _flagState.value = state
    }

    fun setLoadingState(isLoading: Boolean) {
        _loadingState.value = isLoading
    }

    // The screen's names (ChangeGpsScreen.kt, ChangeGpsScreenKt.kt) for the state above, the
    // mock-GPS store and the events.
    private val _simpleState = mutableStateOf(false)
    /**
     * Only setOptionEnabled writes this holder, and only setLaunchTracked and setRunning write
     * _simpleState.
     */
    private val _tipState = mutableStateOf(false)
    val simpleState: State<Boolean> get() = _simpleState
    val tipState: State<Boolean> get() = _tipState
    /**
     * This shares the loading holder, so setLoadingState also drives the banner value.
     */
    val bannerState: State<Boolean> get() = _loadingState
    /**
     * This reads 2 until the settings repository emits its stored count.
     */
    val launchCount = settings.mainScreenShowCount.stateIn(viewModelScope, SharingStarted.Eagerly, 2)
    /**
     * This flow is built at construction, so it is a separate StateFlow from any that later
     * getLocationFlow calls return.
     */
    val activePoint = getLocationFlow()
    /**
     * This is null before the first emission and whenever the gateway has no point; otherwise it
     * is the point's activated value.
     */
    val mockEnabled = gateway.observePoint().map { it?.activated }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val message = snackbarState
    val isFavorite = settings.addFavoritesDialogShown.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val isExpanded = settings.deleteFavoritesDialogShown.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun updateActivePoint(point: GpsPoint) = saveLocation(point)
    fun selectPoint(point: GpsPoint) = setLocation(point)
    fun setMarkerPoint(point: GpsPoint) = setLocation(point)
    fun setSearchText(text: String) = setCoordinatesText(text)
    fun onSearchTextChange(text: String) = setCoordinatesText(text)
    fun setRestartRequired(required: Boolean) = setTrackingState(required)
    /**
     * Both methods go through setRestartRequired to the tracking holder, so "restart", "changed"
     * and "pending" all share one value.
     */
    fun setPointChanged(changed: Boolean) = setRestartRequired(changed)
    fun setMockLocationPending(pending: Boolean) = setRestartRequired(pending)
    /**
     * The value is inverted: fallback true sets flagState to false, and fallback false sets it to
     * true.
     */
    fun setUsingFallbackLocation(fallback: Boolean) = setFlagState(!fallback)
    fun setLaunchTracked(shown: Boolean) { _simpleState.value = shown }
    fun setRunning(running: Boolean) = setLaunchTracked(running)
    fun setOptionEnabled(enabled: Boolean) { _tipState.value = enabled }
    fun prepare(count: Int, isInfo: Boolean) = trackInstructionsShown(count, isInfo)
    fun start() = trackInstructionsInfoClicked()
    fun stop() = trackInstructionsClosed()
    /**
     * The event uses the count passed in. The stored count is incremented later in a coroutine, so
     * launchCount updates after the event is sent.
     */
    fun updateLaunchCount(count: Int, isInfo: Boolean) {
        trackInstructionsShown(count, isInfo)
        viewModelScope.launch { settings.incrementMainScreenShowCount() }
    }
    fun showMessage(snackbar: SnackbarState) = showSnackbar(snackbar)
    fun dismissDialogAction() = hideDialog()
    /**
     * Two independent coroutines start here, and the code does not wait for the dialog marker to
     * be saved before the removal begins.
     */
    fun confirmDeleteFavorite(id: Int) {
        viewModelScope.launch { settings.setDeleteFavoritesDialogShown() }
        reloadLocation(id)
    }
    fun onFavoritePromptShown() { viewModelScope.launch { settings.setAddFavoritesDialogShown() } }
    /**
     * Both methods log the pin-moved event with the given string as the move type.
     */
    fun logEvent(event: String) = trackPinMoved(event)
    fun setMoveType(moveType: String) = trackPinMoved(moveType)
    fun logConversion(referrer: String) = trackSetLocationClicked(referrer)
    /**
     * This uses the fixed referrer "map", while logConversion lets the caller pass its own.
     */
    fun onStartClicked() = trackSetLocationClicked("map")
    fun onResetClicked() = trackPinMovedKeepPrevious()
    fun onSaveEnabled() = trackPinMovedChangeClicked()
    fun onOpenSteps() = trackInstructionsInfoClicked()
    fun onFavoriteClicked() = trackAddToFavoritesClicked()
    fun onSearchCleared() = trackCoordinatesInputClear()
    /**
     * Both methods send the same set-location-disabled event, so the two cases cannot be told
     * apart in analytics.
     */
    fun onMockPermissionMissing() = trackSetLocationDisabled()
    fun onDisableMockLocation() = trackSetLocationDisabled()
    fun onLocationNotFound() = trackInvalidFormatShown()
    fun onErrorActionClick() = trackInvalidFormatGuideClicked()
    fun onGpsDialogShown() = trackGpsPopupShown()
    fun onGpsDialogDismissed() = trackGpsPopupKeepOffClicked()
    fun onGpsSettingsClicked() = trackGpsPopupEnableClicked()
}
