/*
 * Loads the location catalogue once when the view model is created and turns it into two outputs,
 * both published through shared flows that replay the latest value: per-tab menu rows, and the
 * choices for the auto-connect dialog. A location click passes a protocol and connection-state
 * guard, persists the selection, and on success sends analytics plus a one-shot event through a
 * channel. Opening a tab picks the default location, or else the stored selection, and routes it
 * through the same click path. Tab and auto-connect choices are persisted through the injected
 * location gateway.
 */
package app.locations2

import analytics.AnalyticsProvider
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.core.AutoConnectDialogItem
import app.result2.Success as ActionResult
import app.error.onSuccessOrFailure
import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationCallbacks
import app.location2.LocationGateway
import app.location2.LocationGroup
import app.location2.LocationPermissions
import app.location2.LocationService
import datasource.LocationRepository
import app.res.DrawableIds
import app.res.ResourceIds
import app.tv.menu.LocationRowData
import com.main.tv.data.enums.HomeSection
import com.main.tv.data.enums.LocationActionType
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.ConnectionState
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import unnamed.ConnectionStatus

class LocationsViewModel(
    private val setSelectedLocationInteractor: LocationPermissions,
    private val selectedLocationTvInteractor: LocationCallbacks,
    private val allLocationInteractor: LocationService,
    private val context: Context,
) : BaseViewModel(), KoinComponent {

    private val locationsInteractor: LocationGateway by inject()
    private val connectionRepository: VpnConfigGateway by inject()
    private val connectionStateRepository: VpnManager by inject()
    private val ipRepository: LocationRepository by inject()

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails and a late collector still receives the
     * last built map.
     */
    private val locationsFlow =
        MutableSharedFlow<Map<CategoryTab, List<LocationRowData>>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * The channel has default capacity, so trySend delivers only while a collector is suspended
     * receiving. receiveAsFlow hands each event to a single collector.
     */
    private val eventFlow = Channel<Unit>() // one-time events

    private val events: Flow<Unit> = eventFlow.receiveAsFlow()

    fun getEventFlow(): Flow<Unit> = events


    private val autoConnectDialogFlow =
        MutableSharedFlow<List<AutoConnectDialogItem>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    fun getAutoConnectDialogFlow(): SharedFlow<List<AutoConnectDialogItem>> = autoConnectDialogFlow

    fun getLocationsFlow(): SharedFlow<Map<CategoryTab, List<LocationRowData>>> = locationsFlow

    /**
     * Runs exactly once per view model; nothing shown here rebuilds the flows later.
     */
    init {
        viewModelScope.launch {
            loadAllLocations()
        }
    }

    /**
     * Awaits the persistence result. Only a success tracks the selection and fires the one-shot
     * event; a failure is silently ignored.
     */
    private suspend fun selectLocation(trayLocation: Location2, categoryTabName: String) {
        setSelectedLocationInteractor.execute(
            LocationPermissions.Params(trayLocation)
        ).await()
            .onSuccessOrFailure(
                success = { trackAndEmitSelection(trayLocation, categoryTabName) }
            )
    }

    private fun trackAndEmitSelection(trayLocation: Location2, categoryTabName: String) {
        trackLocationSelected(trayLocation.name, categoryTabName)
        eventFlow.trySend(Unit)
    }

    /**
     * Passes false in the request. Any non-success result yields null, and the tab-open fallback
     * then does nothing.
     */
    private suspend fun loadSelectedLocation(): Location2? {
        val result = selectedLocationTvInteractor.execute(
            LocationCallbacks.Request(false)
        ).await()

        return if (result is ActionResult) {
            (result.value as LocationCallbacks.Found).location
        } else {
            null
        }
    }

    /**
     * When the result is not a success or carries null locations, nothing is emitted and both
     * flows stay empty.
     */
    private suspend fun loadAllLocations() {
        val result = allLocationInteractor.execute(
            LocationService.Request(LocationService.Source.AUTO_CONNECT_LOCATION)
        ).await()

        if (result is ActionResult) {
            (result.value as LocationService.Response).locations?.let {
                // Each group list and the map are copied into mutable collections, because
                // buildLocationItems removes a tab and a group from them.
                buildLocationItems(it.mapValues { (_, groups) -> groups.toMutableList() }.toMutableMap())
            }
        }
    }

    /**
     * Suspends until both the IP list flow and the current-location flow have produced a first
     * value; each is read once, not observed.
     */
    private suspend fun buildLocationItems(map: Map<CategoryTab, MutableList<LocationGroup>>) {
        val ipList = ipRepository.getLocationIpsFlow().first()
        val connectedLocation = locationsInteractor.currentLocation.first()

        val resultLocationItemsMap = mutableMapOf<CategoryTab, MutableList<LocationRowData>>()
        val autoConnectDialogItemsList = mutableListOf<AutoConnectDialogItem>()

        // The last tab whose first location has both a via and a target country is left out
        val viaTargetTab =  map.entries.lastOrNull { entry ->
            entry.value.firstOrNull()?.locations?.firstOrNull()?.let { item ->
                !item.viaCountryCode.isNullOrEmpty() && !item.targetCountryCode.isNullOrEmpty()
            } == true
        }

        // The cast holds because loadAllLocations passes a map built with toMutableMap.
        viaTargetTab?.key?.let {
            (map as MutableMap).remove(it)
        }

        // Requires at least one tab to remain after the removal above; minBy throws on an empty
        // map.
        val lowestOrderKey = map.keys.minBy { it.order }

        // Drops the first group of the lowest-order tab; the quick-action row is later inserted at
        // the top of that tab instead. An empty group list there makes removeAt throw.
        map[lowestOrderKey]?.removeAt(0)

        // Each tab becomes one LOCATION row holding one item per group. For example, a tab with 3
        // groups yields a single row of 3 items.
        map.forEach { (category, groupList) ->
            val detailsLocationList = groupList.map { group ->
                val item = group.locations.first()
                // Title and subtitle are joined by a newline, so "A" with subtitle "B" becomes
                // "A\nB"; a null or empty subtitle keeps just the title.
                val title = if (item.subTitle.orEmpty().isNotEmpty())
                    "${item.title}\n${item.subTitle}"
                else item.title

                // Every group must have at least one location with a non-null vpnLocation, or
                // first() or !! throws. The time comes from the IP entry with the same region and
                // is null when there is no match or no list.
                location3.LocationItem(
                    id = item.id,
                    time = ipList?.find { it.region == item.vpnLocation?.region }?.time,
                    title = title,
                    icon = 0,
                    iconRemote = item.vpnLocation?.countryIconRemote,
                    type = LocationActionType.LOCATION,
                    vpnLocation = item.vpnLocation!!
                )
            }

            resultLocationItemsMap[category] = mutableListOf(
                LocationRowData(
                    HomeSection.LOCATION,
                    detailsLocationList = detailsLocationList
                )
            )

            // Add for AutoConnectDialogItem
            groupList.forEach { group ->
                val item = group.locations.firstOrNull()
                if (item != null) {
                    // Without a subtitle, the dialog title is prefixed with the tab name instead.
                    // Tab "Europe" with title "Paris" gives "Europe\nParis".
                    val title = if (item.subTitle.orEmpty().isNotEmpty())
                        "${item.title}\n${item.subTitle}"
                    else "${category.name}\n${item.title}"

                    // Marked selected only when a current location exists and its region equals
                    // this item's region.
                    autoConnectDialogItemsList.add(
                        AutoConnectDialogItem(
                            order = -1,
                            title = title,
                            location = item.vpnLocation,
                            isSelected = connectedLocation != null &&
                                    connectedLocation.region == item.vpnLocation?.region,
                            endpoint = -1
                        )
                    )
                }
            }
        }

        // Quick action location at top
        resultLocationItemsMap[lowestOrderKey]?.let {
            // The lowest-order tab ends up with two rows: the quick-action row first, then its
            // LOCATION row.
            it.add(
                0,
                LocationRowData(
                    HomeSection.QUICK_ACTION,
                    detailsLocationList = listOf(
                        location3.LocationItem(
                            id = null,
                            title = context.getString(ResourceIds.optimalLocation),
                            icon = DrawableIds.icOptimalLocation,
                            type = LocationActionType.QUICK_ACTION_LOCATION_OPTIMAL
                        )
                    )
                )
            )
        }

        // Sort auto connect dialog items
        if (autoConnectDialogItemsList.size > 1) {
            // Every item is built with order -1, and sortBy is stable, so this keeps insertion
            // order: tabs in map iteration order, groups in list order.
            autoConnectDialogItemsList.sortBy { it.order }
        }
        // The default option always sits at index 0 and is selected only when there is no current
        // location. In that case no other item can be selected.
        autoConnectDialogItemsList.add(
            0,
            AutoConnectDialogItem(
                order = -1,
                title = context.getString(ResourceIds.autoConnectDefaultOption),
                location = null,
                isSelected = connectedLocation == null,
                endpoint = -1
            )
        )

        // Emit data
        autoConnectDialogFlow.tryEmit(autoConnectDialogItemsList)
        // Emitted after the dialog list, and each emit replaces the previously replayed value.
        locationsFlow.tryEmit(resultLocationItemsMap)
    }

    private fun trackLocationSelected(location: String, category: String) {
        // One selection produces two events: one to Amplitude carrying the location name, and one
        // to Kinesis carrying category, location and a fixed "vpn_screen" screen.
        themeRepository.analytics().trackWithParam(
            "Select Location",
            "country",
            location,
            AnalyticsProvider.AMPLITUDE
        )
        themeRepository.analytics().trackEventWithProperties(
            "location_item_clicked",
            mapOf(
                "event_properties__initial_screen" to "vpn_screen",
                "event_properties__location_category" to category,
                "event_properties__location" to location
            ),
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * Called from onTabOpened before any location is resolved, so the event is sent even when no
     * location is found.
     */
    private fun trackOptimalLocationClicked() {
        themeRepository.analytics().track("Optimal Location clicked", AnalyticsProvider.AMPLITUDE)
    }


    // Public methods
    fun onAutoConnectDialogItemSelected(autoConnectDialogItem: AutoConnectDialogItem) {
        // The default dialog option has a null location, so choosing it saves nothing.
        viewModelScope.launch {
            autoConnectDialogItem.location?.let { locationsInteractor.saveLocation(it) }
        }
    }

    fun onLocationClicked(location: Location2, tabName: String) {
        viewModelScope.launch {
            // The guard applies only when both via and target country codes are set; other
            // locations go straight to selection.
            if (location.viaCountryCode.isNotEmpty() && location.targetCountryCode.isNotEmpty()){
                val connectionProtocol =
                    connectionRepository.userProtocol().first()

                // The click is dropped when the user protocol equals "sws" and the state is
                // CONNECTED, CONFIGURATION or CONNECTING. getState is read separately for each
                // comparison.
                if (connectionProtocol == "sws" &&
                    (connectionStateRepository.getState() == ConnectionStatus.CONNECTED ||
                            connectionStateRepository.getState() == ConnectionStatus.CONFIGURATION ||
                            connectionStateRepository.getState() == ConnectionStatus.CONNECTING)){
                    return@launch
                }
            }

            selectLocation(
                trayLocation = location,
                categoryTabName = tabName
            )
        }
    }


    /**
     * The optimal-location event is tracked synchronously, before the coroutine resolves a
     * location.
     */
    fun onTabOpened(tabName: String){
        trackOptimalLocationClicked()
        viewModelScope.launch {
            (locationsInteractor.defaultLocationFlow().first())?.let {
                // onLocationClicked launches its own coroutine, so the protocol guard and the
                // selection also apply to this path.
                onLocationClicked(
                    location = it,
                    tabName = tabName
                )
            } ?: run {

            // Reached only when the default-location flow's first value is null.
            val location = loadSelectedLocation()

            location?.let {
                onLocationClicked(
                    location = it,
                    tabName = tabName
                )
            }
        }
        }

    }

    fun onLocationTabSelected(tab: CategoryTab) {
        viewModelScope.launch {
            // Persists the tab's order value, not its position in any list.
            locationsInteractor.saveTabIndex(tab.order)
        }
    }

    /**
     * The placement string is sent as the initial-screen property to Kinesis only.
     */
    fun trackLocationsScreenShown(placement: String) {
        themeRepository.analytics().trackEventWithProperties(
            "locations_screen_shown",
            mapOf("event_properties__initial_screen" to placement),
            AnalyticsProvider.KINESIS
        )
    }

    fun trackLocationsTabClicked() {
        themeRepository.analytics().track("locations_tab_clicked", AnalyticsProvider.AMPLITUDE)
    }

    /**
     * Shares its event name with trackLocationsTabClicked but goes to Kinesis with category and
     * placement properties.
     */
    fun trackTabClickWithPlacement(tab: String, placement: String) {
        themeRepository.analytics().trackEventWithProperties(
            "locations_tab_clicked",
            mapOf(
                "event_properties__location_category" to tab,
                "event_properties__initial_screen" to placement
            ),
            AnalyticsProvider.KINESIS
        )
    }

    /**
     * A plain Amplitude event with no properties.
     */
    fun trackStreamingTabClicked() {
        themeRepository.analytics().track("Streaming tab clicked", AnalyticsProvider.AMPLITUDE)
    }
}
