/*
 * Backs the auto-connect settings screen: it exposes the stored auto-connect location and the
 * device-launch and app-launch switches as eagerly started StateFlows, and writes changes back
 * through AutoConnectGateway. Locations are loaded once at construction into a full per-tab map
 * plus a Compose-observed visible map; searching flattens and filters the full map into the
 * visible one, and refreshTab or an empty query restores it. The searchQuery and searching fields
 * are shared by onSearchQueryChanged and refreshTab, so a tab switch while searching reapplies the
 * last query. checkBatteryOptimization decides from a saved prompt state whether to show the
 * battery dialog and wires its buttons to update that state. Most user actions also log analytics
 * events to one or two providers.
 */
package autoconnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import analytics.AnalyticsProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.analytics.events.BatteryOptimizationAnalytics
import app.autoconnect.AutoConnectGateway
import app.base.BaseViewModel
import app.device2.DeviceUtils
import app.dialog.DialogState
import app.dialog.DialogType
import app.error.AutoConnectRequest
import app.result2.Success
import app.error.onSuccessOrFailure
import app.location2.CategoryTab
import app.location2.Location
import app.location2.LocationGateway
import app.location2.LocationGroup
import app.location2.LocationService
import app.nps.ScanPromptState
import app.ratingprompt.RateUsRepository
import app.vpn2.ProtocolResolver
import com.ralvidor.connect.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each StateFlow below starts collecting as soon as the view model is built, so the screen reads a
 * value at once, which is the fallback until the gateway emits.
 */
class AutoConnectViewModel(
    private val getAllLocationInteractor: LocationService,
    private val autoConnectGateway: AutoConnectGateway,
    private val locationsGateway: LocationGateway,
    private val getSelectedProtocolInteractor: ProtocolResolver,
    private val rateUsGateway: RateUsRepository,
) : BaseViewModel() {

    // Without a stored auto-connect location, fall back to the selected one, then the optimal one
    private val autoConnectLocation: StateFlow<Location?>  = autoConnectGateway.locationFlow()
        .map { location ->
            location
                ?: locationsGateway.selectedLocation.first()
                ?: locationsGateway.getOptimalLocationFlow().first()
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * A null stored flag is treated as off; the initial false also stands until the gateway's
     * first emission.
     */
    private val deviceLaunchEnabled: StateFlow<Boolean> = autoConnectGateway.enabledFlow()
        .map { it ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Reads the app-launch switch from the gateway's mode flow, with null shown as off.
     */
    private val appLaunchEnabled: StateFlow<Boolean> = autoConnectGateway.modeFlow()
        .map { it ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Filled lazily by selectTab the first time it succeeds and only written there, so later calls
     * skip the protocol lookup.
     */
    private var selectedProtocol: String? = null

    /**
     * Unfiltered groups per tab; replaced as a whole by loadAllLocations and read as the source
     * for both filtering and resetting.
     */
    private var allLocationsByTab: Map<CategoryTab, List<LocationGroup>> = LinkedHashMap()
    /**
     * What the UI shows per tab. Its keys come only from loadAllLocations, and tabs are always
     * found by matching CategoryTab.order against an id, so an unknown id makes filter and reset
     * do nothing.
     */
    private val visibleLocationsByTab = mutableStateMapOf<CategoryTab, List<LocationGroup>>()

    /**
     * The last non-empty query, or empty after clearing; compared with the next query to decide
     * when a search counts as started.
     */
    private var searchQuery: String = ""
    private val searching = mutableStateOf(false)

    private val loadingState = mutableStateOf(false)

    /**
     * Holds the delayed no-results search event so a newer empty-result search can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Logs the search two seconds later unless cancelled first, e.g. typing "xq" then "xqz"
     * quickly with no matches logs only "xqz".
     */
    private fun trackSearchAfterDelay(query: String) {
        searchJob = viewModelScope.launch {
            delay(2000)
            themeRepository.tracker().logEventWithProperties(
                "locations_searched",
                mapOf(
                    "event_properties__initial_screen" to "auto_connect_screen",
                    "event_properties__search_input" to query
                ),
                AnalyticsProvider.KINESIS
            )
        }
    }

    /**
     * The instructions URL is read before the dialog is shown, so the positive action uses it
     * without needing resources again; both actions close the dialog afterwards.
     */
    private fun showBatteryOptimizationDialog(context: Context) {
        val instructionsUrl = context.getString(R.string.battery_optimization_url)

        BatteryOptimizationAnalytics.trackStillEnabledPopupShown()

        return showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_STILL_ON,
                message = context.getString(R.string.still_enable_background_battery_optimization_error),
                onDismissAction = {
                    BatteryOptimizationAnalytics.trackClosed()
                    resetDialog()
                },
                onPositiveAction = {
                    BatteryOptimizationAnalytics.trackStillEnabledInstructionShown()

                    openUrl(instructionsUrl, context)
                    resetDialog()
                },
            )
        )
    }

    /**
     * Loading starts at construction, so the tab map can be empty if the screen reads it before
     * the service answers.
     */
    init {
        viewModelScope.launch {
            loadAllLocations()
        }
    }


    /**
     * Cancelling a finished job is skipped; the field is cleared either way so the next delayed
     * event starts fresh.
     */
    private fun cancelSearchJob() {
        searchJob?.takeIf { it.isActive }?.cancel()
        searchJob = null
    }

    /**
     * Copies the full list back into the visible map for the tab whose order equals categoryId; no
     * match or no full list leaves the tab unchanged.
     */
    private fun resetTabLocations(categoryId: Int) {
        val category = visibleLocationsByTab.keys.find { it.order == categoryId }
        category?.let {
            val locations = allLocationsByTab[it]
            if (locations != null)
                visibleLocationsByTab[it] = locations
        }
    }


    /**
     * Replaces the tab's visible list with single-location groups that match the query; a tab
     * missing from the full map is left untouched.
     */
    private fun filterLocations(
        query: String,
        categoryId: Int
    ) {
        val category = visibleLocationsByTab.keys.find { it.order == categoryId }

        allLocationsByTab[category]?.let { locations ->
            val allGroup = locations
                .flatMap { locationGroup ->
                    locationGroup.locations
                }
                .map {
                    // Each location becomes its own group, so a group of three locations turns
                    // into three groups and matches are shown one by one.
                    LocationGroup(
                        listOf(it)
                    )
                }

            val searchedVisibleLocations = allGroup.filter {
                // Safe because every group built above holds exactly one location.
                val firstItem = it.locations.first()
                val title = firstItem.title
                val subtitle = firstItem.subTitle ?: ""
                val country = firstItem.country ?: ""

                // Matching ignores case and checks title, subtitle, country and every phrase; a
                // null subtitle or country becomes empty and a null phrase list counts as no
                // match.
                title.contains(query, true) ||
                        subtitle.contains(query, true) ||
                        country.contains(query, true) ||
                        firstItem.phrases?.any { phrase ->
                            phrase.contains(query, true)
                        } ?: false

            }
            // An empty result is logged after the delay so only the last of a quick run of failing
            // queries is reported, while a result with matches is logged at once.
            if (searchedVisibleLocations.isEmpty()) {
                cancelSearchJob()
                trackSearchAfterDelay(query)
            } else
                trackLocationsSearched(query)

            if (category != null)
                visibleLocationsByTab[category] =
                    searchedVisibleLocations
        }
    }


    /**
     * Only a Success with a non-null map is applied; any other result leaves both maps empty, so
     * tabs show nothing and filtering does nothing.
     */
    private suspend fun loadAllLocations() {
        val locationsResult = getAllLocationInteractor.execute(
            request = LocationService.Request(
                source = LocationService.Source.AUTO_CONNECT_LOCATION
            )
        ).await()

        if (locationsResult is Success) {
            locationsResult.value.locations?.let { locations ->
                allLocationsByTab = locations
                // The visible map is snapshot state read by the UI, so it is written on the main
                // thread; the plain full map is assigned before that.
                withContext(Dispatchers.Main) {
                    visibleLocationsByTab.putAll(locations)
                }
            }
        }
    }

    /**
     * Opens the URL in whatever activity handles a view intent for it.
     */
    private fun openUrl(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * Sends the chosen location and its tab name as event properties.
     */
    private fun trackAutoConnectLocationClicked(
        location: String,
        category: String,
    ) {
        themeRepository.tracker().logEventWithProperties(
            "auto_connect_location_item_clicked",
            mapOf(
                "event_properties__location_category" to category,
                "event_properties__location" to location
            ), AnalyticsProvider.KINESIS
        )
    }

    private fun trackNoResultsOptimalConnectionClicked() {
        themeRepository.tracker().logEventWithProperties(
            "search_no_results_optimal_connection_clicked",
            mapOf(
                "event_properties__initial_screen" to "auto_connect_screen"
            ),
            AnalyticsProvider.KINESIS
        )
    }

    private fun trackLocationsSearched(query: String) {
        themeRepository.tracker().logEventWithProperties(
            "locations_searched",
            mapOf(
                "event_properties__initial_screen" to "auto_connect_screen",
                "event_properties__search_input" to query
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun trackLocationsScreenShown() {
        themeRepository.tracker().logEventWithProperties(
            "locations_screen_shown",
            mapOf(
                "event_properties__initial_screen" to "auto_connect_screen"
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun trackDoubleVpnConflictClose() {
        themeRepository.tracker().logEvent(
            "double_vpn_conflict_popup_close_clicked",
            AnalyticsProvider.KINESIS
        )
    }
    fun trackDoubleVpnConflictContinue() {
        themeRepository.tracker().logEvent(
            "double_vpn_conflict_popup_continue_clicked",
            AnalyticsProvider.KINESIS
        )
    }
    fun trackDoubleVpnConflictShown() {
        themeRepository.tracker().logEvent(
            "double_vpn_conflict_popup_shown",
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Reports the same tab choice twice, under different event names and property keys for each
     * provider.
     */
    fun trackLocationTabSelected(locationTab: String) {
        themeRepository.tracker().logEventWithProperties(
            eventName = "Select Location Tab",
            propertyMap = mapOf(
                "Location Tab" to locationTab,
                "Location Screen" to "Location Screen Auto Connect"
            ),
            AnalyticsProvider.AMPLITUDE
        )

        themeRepository.tracker().logEventWithProperties(
            eventName = "locations_tab_clicked",
            propertyMap = mapOf(
                "event_properties__initial_screen" to "auto_connect_screen",
                "event_properties__location_category" to locationTab
            ),
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Analytics are sent at once, while the stored flag changes in a coroutine; the device-launch
     * flow updates only when the gateway emits the new value.
     */
    fun setAutoConnectDeviceLaunch(enable: Boolean) {
        trackAutoConnectDeviceSetting(if (enable) "on" else "off")
        trackDeviceLaunchSetting(enable)

        viewModelScope.launch {
            autoConnectGateway.setEnabled(enable)
        }
    }

    fun trackAutoConnectAppSetting(value: String) {
        themeRepository.tracker().setUserProperty("auto-connect app", value, AnalyticsProvider.AMPLITUDE)
    }

    fun trackAutoConnectDeviceSetting(value: String) {
        themeRepository.tracker().setUserProperty("auto-connect device", value, AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Logs the switch, including the current auto-connect location name, before the stored mode
     * changes.
     */
    fun setAutoConnectAppLaunch(enable: Boolean) {
        trackAutoConnectAppSetting(if (enable) "on" else "off")
        trackAppLaunchSetting(enable)

        // Auto-connect is switched on only when app launch is being enabled.
        viewModelScope.launch {
            autoConnectGateway.setMode(enable)
            if (enable)
                autoConnectGateway.setEnabled(true)
        }
    }

    /**
     * Resolves the protocol once; a failure leaves selectedProtocol null because only a success
     * handler is given, so the next call tries again.
     */
    fun selectTab(location: Location?, tab: CategoryTab) {
        viewModelScope.launch {
            if (selectedProtocol == null)
                getSelectedProtocolInteractor.execute(
                    AutoConnectRequest(),
                    scopeContext
                ).await()
                    .onSuccessOrFailure({
                    selectedProtocol = it.protocol
                })

            // Tabs with id "0.2" or "0.3" report the location description, others its name; a null
            // location reports an empty string.
            trackAutoConnectLocationClicked(
                when (tab.id) {
                    "0.2", "0.3" -> location?.description ?: ""
                    else -> location?.name ?: ""
                }, tab.name
            )

            // The location is stored before its tab, one after the other in the same coroutine.
            autoConnectGateway.setLocation(location)

            autoConnectGateway.setLocationTab(tab)
        }
    }

    /**
     * Set to true by the battery dialog's turn-off action.
     */
    fun setLoading(enable: Boolean) {
        loadingState.value = enable
    }

    /**
     * While searching, the tab is refiltered with the stored query instead of being reset.
     */
    fun refreshTab(categoryId: Int) {
        if (searching.value) {
            filterLocations(
                query = searchQuery,
                categoryId = categoryId,
            )

            return
        }

        val category = visibleLocationsByTab.keys.find { it.order == categoryId }
        category?.let {
            val allRegions = allLocationsByTab[it]
            val visibleRegions = visibleLocationsByTab[it]

            // Compares group counts to detect a filtered tab, e.g. 5 full groups against 2 visible
            // restores all 5; equal counts are left as they are.
            if (allRegions?.size != visibleRegions?.size) {
                resetTabLocations(
                    categoryId = categoryId,
                )
            }
        }
    }

    fun getAppLaunchEnabled() = appLaunchEnabled

    fun getDeviceLaunchEnabled() = deviceLaunchEnabled

    fun getAutoConnectLocation() = autoConnectLocation

    fun getSearching(): State<Boolean> = searching

    /**
     * Returns the live snapshot map, so callers see later filtering and loading.
     */
    fun getTabLocations(): Map<CategoryTab, List<LocationGroup>> {
        return visibleLocationsByTab
    }

    fun getLoadingState(): State<Boolean> {
        return loadingState
    }

    /**
     * Runs in viewModelScope and waits for it, returning true only when the dialog was shown this
     * time.
     */
    suspend fun checkBatteryOptimization(context: Context, deviceUtils: DeviceUtils): Boolean {
        return viewModelScope.async {
            val lastPromptState = rateUsGateway.observeBatteryDialog().first()

            // With && binding tighter than ||, the dialog shows when nothing is saved, or when it
            // was not dismissed, has been closed at most once and was last shown at least 7 days
            // ago; e.g. count 1 and 8 days passes, count 2 never does.
            var showDialog =  (lastPromptState == null
                    || !lastPromptState.isDismissed
                    && lastPromptState.count <= 1
                    && (System.currentTimeMillis() - lastPromptState.timestamp).toDuration(DurationUnit.MILLISECONDS).inWholeDays >= 7)

            // A first prompt starts from count 0 with the current time.
            var scanStatus = lastPromptState ?: ScanPromptState(System.currentTimeMillis(), count = 0, isDismissed = false)

            // Saves scanStatus with its count raised by one; it reads the variable when run, so it
            // sees the timestamp set when the dialog was shown.
            val onCloseCallback: () -> Unit = {
                resetDialog()

                viewModelScope.launch {
                    rateUsGateway.setBatteryDialog(
                        state = scanStatus.copy(
                            count = scanStatus.count + 1
                        )
                    )
                }
            }

            // Handlers for the dialog's actions, passed in as its actionsMap.
            val buttonCallbacks = mapOf<String, () -> Unit>(
                "close" to {
                    BatteryOptimizationAnalytics.trackClosed()

                    onCloseCallback.invoke()
                },
                "turn off" to {
                    // Turning off counts as a close; for one manufacturer string a follow-up
                    // instructions dialog is shown instead of opening battery settings.
                    setLoading(true)
                    BatteryOptimizationAnalytics.trackTurnOffClicked()

                    onCloseCallback.invoke()

                    if (Build.MANUFACTURER == "OnePlus")
                        showBatteryOptimizationDialog(context)
                    else
                        deviceUtils.openBatterySettings(context)
                },
                "close_forever" to {
                    // Saves the dismissed flag without raising the count, which alone blocks later
                    // prompts, and hides the dialog only after saving.
                    BatteryOptimizationAnalytics.trackDontShowAgainClicked()

                    viewModelScope.launch {
                        rateUsGateway.setBatteryDialog(scanStatus.copy(isDismissed = true))
                        showDialog(
                            DialogState(
                                show = false,
                            )
                        )
                    }
                },
            )

            if (showDialog) {
                // The new timestamp is kept in memory and saved only when a close handler runs, so
                // the 7-day wait counts from this showing.
                scanStatus = scanStatus.copy(timestamp = System.currentTimeMillis())

                BatteryOptimizationAnalytics.trackShown(
                    placement = "vpn",
                )

                showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_VPN,
                        onDismissAction = onCloseCallback,
                        actionsMap = buttonCallbacks
                    )
                )
            }

            showDialog
        }.await()
    }

    /**
     * Runs on scopeContext; an empty query leaves search mode, clears the stored query and
     * restores the selected tab.
     */
    fun onSearchQueryChanged(query: String, selectedTabId: Int) {
        viewModelScope.launch(scopeContext) {
            if (query.isEmpty()) {
                searching.value = false

                searchQuery = ""

                resetTabLocations(
                    categoryId = selectedTabId,
                )

                return@launch
            }

            // The start event fires when the query grows to two characters, e.g. "a" to "ab", or
            // jumps from empty to more than two, e.g. pasting "berlin"; shortening "abc" to "ab"
            // does not fire it.
            if ((query.length == 2 && searchQuery.length < query.length)
                || (query.length > 2 && searchQuery.isEmpty())
            ) {
                themeRepository.tracker().logEventWithProperties(
                    "locations_search_started",
                    mapOf(
                        "event_properties__initial_screen" to "auto_connect_screen"
                    ),
                    AnalyticsProvider.KINESIS
                )
            }

            // Stored before filtering so refreshTab can reapply it on another tab.
            searchQuery = query

            searching.value = true

            filterLocations(
                query = query,
                categoryId = selectedTabId,
            )
        }
    }

    /**
     * Logs the optimal-connection click from the no-results state, then applies the currently
     * selected location to the tab; nothing is stored when there is none.
     */
    fun onTabSelected(selectedTab: CategoryTab) {
        viewModelScope.launch {
            trackNoResultsOptimalConnectionClicked()

            val selectedLocation = locationsGateway.selectedLocation.first()
            if (selectedLocation != null)
                selectTab(selectedLocation, selectedTab)
        }
    }

    /**
     * The country value is the current auto-connect location name, empty before the location flow
     * emits.
     */
    fun trackAppLaunchSetting(enabled: Boolean) {
        themeRepository.tracker().logEventWithParam(
            "Auto-connect at the app launch clicked",
            "country",
            autoConnectLocation.value?.name ?: "",
            AnalyticsProvider.AMPLITUDE)

        themeRepository.tracker().logEventWithProperties(
            "auto_connect_at_the_app_launch_clicked",
            mapOf(
                "event_properties__feature_on_off" to if (enabled) "on" else "off"
            ), AnalyticsProvider.KINESIS
        )
    }

    /**
     * Same pair of events as the app-launch tracker, for the device-launch switch.
     */
    fun trackDeviceLaunchSetting(enabled: Boolean) {
        themeRepository.tracker().logEventWithParam(
            "Auto-connect at the device launch clicked",
            "country",
            autoConnectLocation.value?.name ?: "",
            AnalyticsProvider.AMPLITUDE)

        themeRepository.tracker().logEventWithProperties(
            "auto_connect_at_the_device_launch_clicked",
            mapOf(
                "event_properties__feature_on_off" to if (enabled) "on" else "off"
            ), AnalyticsProvider.KINESIS
        )
    }

    /**
     * Logs the same click to both providers under different event names.
     */
    fun trackAutoConnectLocationListClicked() {
        themeRepository.tracker().logEvent(
            "Auto-connect location clicked",
            AnalyticsProvider.AMPLITUDE)

        themeRepository.tracker().logEvent(
            "auto_connect_location_list_clicked",
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Sent only to one provider, with no properties.
     */
    fun trackAutoConnectScreenShown() {
        themeRepository.tracker().logEvent(
            "auto_connect_screen_shown",
            AnalyticsProvider.KINESIS
        )
    }
}
