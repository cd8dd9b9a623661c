/*
 * Backs the locations screen: it loads the location catalogue per category tab, sorts each tab's
 * groups, filters them for search, toggles favorites and starts connecting to a chosen location,
 * logging analytics events along the way. Data flows from LocationService into locationsByTab, the
 * unsorted cache, and sortedGroups turns that cache, the favorites set and the tab index into
 * tabLocations, the Compose-observed map the screen reads. Search replaces a tab's entry in
 * tabLocations with flat single-item matches, and reloadTab or refreshIfChanged restores the
 * sorted view once the query clears. VPN state changes reach onStateChanged because init registers
 * this object with VpnManager, and onCleared unregisters it; a change of the double-VPN flag
 * triggers a full reload. One-off signals leave through two channels: a successful selection
 * through eventState and refresh requests through refreshRequests.
 */
package app.locations

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.base.BaseViewModel
import cloaking.CloakingGateway
import listener.StateChangeListener
import unnamed.ConnectionStatus
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import app.error.AutoConnectRequest
import app.result2.Success
import app.error.onSuccessOrFailure
import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationGateway
import app.location2.LocationGroup
import app.location2.LocationItemCompose
import app.location2.LocationPermissions
import app.location2.LocationService
import app.location2.LocationType
import app.location2.LocationEventSource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.location2.TokenRequestUseCase

/**
 * Koin supplies TokenRequestUseCase on demand through get() in retryLoad; every other collaborator
 * comes in through the constructor.
 */
class LocationsViewModel(
    private val getSelectedLocationMobileInteractor: LocationEventSource,
    private val getAllLocationInteractor: LocationService,
    private val setSelectedLocationInteractor: LocationPermissions,
    private val vpnConfigGateway: VpnConfigGateway,
    private val locationsGateway: LocationGateway,
    private val cloakingGateway: CloakingGateway,
    private val vpnManager: VpnManager
) : BaseViewModel(), KoinComponent, StateChangeListener {

    /**
     * Pending delayed analytics job for a search with no matches; cancelSearchJob clears it so
     * that only the latest empty-result query gets logged.
     */
    private var searchJob: Job? = null
    /**
     * Last seen double-VPN flag. It stays null until the first emission, so the initial value is
     * only recorded and does not trigger a second load.
     */
    private var savedFlag: Boolean? = null

    /**
     * Unbuffered channel: trySend delivers only while a collector is suspended on it, otherwise
     * the value is dropped. handleLocationSelected sends true after a selection.
     */
    private val selectionEvents = Channel<Boolean>()
    /**
     * Starts collecting on the first subscriber and begins at false; being a StateFlow, a second
     * true in a row does not re-emit to observers.
     */
    val eventState: StateFlow<Boolean> =
        selectionEvents.receiveAsFlow().stateIn(viewModelScope, SharingStarted.Lazily, false)

    // Favorite keys have the form "<locationId>+<tabId>"
    val favoriteLocations: StateFlow<Set<String>> = locationsGateway.favoriteFlow
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, LinkedHashSet())

    /**
     * Per-tab lists the screen draws; a Compose state map, so writes recompose readers. It holds
     * sorted groups normally and flat single-item matches while searching.
     */
    private var tabLocations = mutableStateMapOf<CategoryTab, List<LocationGroup>>()
    /**
     * Unsorted groups from the last load or from FilterEntriesBySelection; sortedGroups and
     * applyTabFilter read from here, never from tabLocations.
     */
    private var locationsByTab: MutableMap<CategoryTab, List<LocationGroup>> = LinkedHashMap()

    /**
     * Selects the order used in sortedGroups: 0 sorts titles ascending, 1 titles descending, any
     * other value country codes. Holds 1 until init reads the stored index.
     */
    private val tabIndexState = mutableIntStateOf(1)
    /**
     * Int values that toggleFavorite flips and that toggleFavoriteLocation treats as positions of
     * expanded groups within a tab's list.
     */
    private val expandedTabs = mutableStateListOf<Int>()
    private var searchActiveState = mutableStateOf(false) // Track if search is active

    /**
     * Receives false from sendRefreshRequest and true from onLocationClick; also unbuffered, so a
     * send with no waiting collector is dropped.
     */
    private val refreshChannel = Channel<Boolean>()
    val refreshRequests: Flow<Boolean> = refreshChannel.receiveAsFlow()

    private var searchQuery = "" // Track the search query for refreshing logic
    private val searchVisibleState = MutableStateFlow(false)
    /**
     * IO dispatcher limited to parallelism 1, so onStateChanged handlers run one at a time between
     * suspension points; they are cancelled along with viewModelScope.
     */
    private val stateScope: CoroutineScope = viewModelScope + Dispatchers.IO.limitedParallelism(1)

    init {
        trackScreenShown()
        // Paired with removeListener in onCleared.
        vpnManager.addListener(this)

        viewModelScope.launch {
            // The tab index must be restored before loadLocations, because sortedGroups picks its
            // ordering from tabIndexState; a null stored index falls back to 1.
            tabIndexState.intValue = locationsGateway.tabIndexFlow.first() ?: 1
            loadLocations()
            // Nested launch so the endless collect does not block this coroutine; it starts only
            // after the first load has finished.
            launch {
                vpnConfigGateway.isDoubleVpnEnabled.collect { enabled ->
                    if (savedFlag != null && savedFlag != enabled) {
                        loadLocations()
                    }
                    savedFlag = enabled
                }
            }
        }
    }

    val expandedItems: List<Int>
        get() = expandedTabs

    val tabIndex: State<Int>
        get() = tabIndexState

    val locationTabs: Map<CategoryTab, List<LocationGroup>>
        get() = tabLocations

    val searchVisible: StateFlow<Boolean>
        get() = searchVisibleState

    private val searchActive: State<Boolean>
        get() = searchActiveState

    /** True when a load found no locations (the catalogue's fetch failed): the screen shows the location lists' error state. */
    val loadFailed = MutableStateFlow(false)

    /** The error state's retry: the catalogue fetched again, then loaded. */
    fun retryLoad() {
        // The forced token request is awaited before loadLocations runs; its result is not
        // inspected, so loadFailed is decided only by the load that follows.
        viewModelScope.launch {
            get<TokenRequestUseCase>().execute(TokenRequestUseCase.ForceUpdateRequest(true)).await()
            loadLocations()
        }
    }

    /**
     * Fetches all locations, caches them, sorts every tab off the main thread and publishes them;
     * when the VPN is connected the publishing goes through showConnectedRegion instead.
     */
    private suspend fun loadLocations() {
        val result = getAllLocationInteractor.execute(
            LocationService.Request(LocationService.Source.LOCATION)
        ).await()
        // True when the request failed or returned a null or empty map; set before the early
        // returns so a failure still shows the error state.
        loadFailed.value = (result as? Success)?.value?.locations.isNullOrEmpty()
        if (result !is Success) return
        val locations = result.value.locations ?: return
        // Must be assigned before the sorting loop, because sortedGroups reads locationsByTab and
        // not the local map.
        locationsByTab = locations.toMutableMap()
        val sortedLocations = locations.toMutableMap()
        withContext(Dispatchers.Default) {
            for (tab in locations.keys) {
                sortedLocations[tab] = sortedGroups(tab)
            }
        }
        val currentLocation = locationsGateway.currentLocation.first()
        val connectedRegion = currentLocation?.region ?: ""
        val isAutoSelection = currentLocation?.isOptimalLocation ?: false
        // When connected, showConnectedRegion re-sorts each tab in its own coroutine, so this
        // function returns before those writes land. Otherwise the lists are written on Main
        // directly; putAll adds and replaces tabs but keeps any tab absent from the new result.
        if (vpnManager.getState() == ConnectionStatus.CONNECTED) {
            showConnectedRegion(connectedRegion, isAutoSelection, sortedLocations)
        } else {
            withContext(Dispatchers.Main) {
                tabLocations.putAll(sortedLocations)
            }
        }
    }

    /**
     * Rebuilds a tab from locationsByTab: each group is split first by favorite status, then by
     * whether a ping exists, and the pieces are ordered by tabIndexState. Example: a group [A
     * favorite pinged, B pinged, C favorite unpinged] gives keys true then false in
     * first-appearance order, then pieces [A], [C], [B]. A tab with no cached groups yields an
     * empty list.
     */
    private suspend fun sortedGroups(tab: CategoryTab): List<LocationGroup> = coroutineScope {
        val isConnected = vpnManager.getState() == ConnectionStatus.CONNECTED
        val connectedRegion = locationsGateway.currentLocation.first()?.region
        val sorted = ArrayList<LocationGroup>()
        locationsByTab[tab]?.forEach { group ->
            // Split each group into favorite and non-favorite parts, then by availability
            val byFavorite = group.locations.asSequence()
                .groupBy { favoriteLocations.value.contains("${it.id}+${tab.id}") }
            val parts = ArrayList<List<LocationItemCompose>>()
            for ((_, items) in byFavorite) {
                // groupBy keeps the order in which each key first appears, so pieces follow the
                // original item order.
                parts.addAll(items.asSequence().groupBy { it.ping != null }.values)
            }
            for (items in parts) {
                sorted.add(LocationGroup(items))
            }
        }
        // All three orders put groups whose first item has a ping first, then favorite groups, and
        // differ only in the last key.
        when (tabIndexState.value) {
            0 -> {
                // Items inside a multi-item group are sorted by title, then subtitle, only when
                // the list is mutable at runtime; otherwise the in-group order stays as built.
                for (group in sorted) {
                    if (group.locations.size > 1) {
                        (group.locations as? MutableList<LocationItemCompose>)
                            ?.sortWith(compareBy<LocationItemCompose> { it.title }.thenBy { it.subTitle })
                    }
                }
                // Groups are compared by their first item, so the in-group sort above decides
                // which item represents each group.
                sorted.sortWith(
                    compareByDescending<LocationGroup> { it.locations.first().ping != null }
                        .thenByDescending { favoriteLocations.value.contains("${it.locations.first().id}+${tab.id}") }
                        .thenBy { it.locations.first().title }
                )
            }

            // Same leading keys as index 0, but titles descending and without sorting items inside
            // groups.
            1 -> sorted.sortWith(
                compareByDescending<LocationGroup> { it.locations.first().ping != null }
                    .thenByDescending { favoriteLocations.value.contains("${it.locations.first().id}+${tab.id}") }
                    .thenByDescending { it.locations.first().title }
            )

            else -> sorted.sortWith(
                compareByDescending<LocationGroup> { it.locations.first().ping != null }
                    .thenByDescending { favoriteLocations.value.contains("${it.locations.first().id}+${tab.id}") }
                    .thenBy { it.locations.first().countryCode }
            )
        }
        sorted
    }

    /**
     * Cancels a pending no-results log; searchJob is cleared even when the job had already
     * finished.
     */
    private fun cancelSearchJob() {
        val job = searchJob
        if (job != null && job.isActive) {
            job.cancel()
        }
        searchJob = null
    }

    /**
     * Chooses the analytics label, switches the gateway to the tab, then submits the selection;
     * analytics and the selection event come from the block passed to onSuccessOrFailure.
     */
    private suspend fun handleLocationSelected(location: Location2, type: CategoryTab) {
        // && binds tighter than ||: a location with both description and name uses its name, as
        // does any location in a tab named Streaming or with id 0.2; an empty description in
        // another tab gives countryCode.
        val groupId = if (
            location.description.isNotEmpty() && location.name.isNotEmpty() ||
            type.name == "Streaming" ||
            type.id == "0.2"
        ) {
            location.name
        } else {
            location.countryCode
        }

        // Runs before the selection request and regardless of its outcome.
        locationsGateway.connect(type)

        val result = setSelectedLocationInteractor.execute(LocationPermissions.Params(location)).await()

        result.onSuccessOrFailure({
            trackLocationChanged(groupId, type.name)
            // Dropped when nothing is collecting eventState, since the channel is unbuffered.
            selectionEvents.trySend(true)
        })
    }

    /**
     * Asks the auto-connect interactor; any non-Success result yields null, and
     * connectSelectedLocation then connects nothing.
     */
    private suspend fun getSelectedLocation(): Location2? {
        val result = getSelectedLocationMobileInteractor.execute(AutoConnectRequest()).await()
        if (result is Success) {
            return result.value.location
        }
        return null
    }

    /**
     * Replaces a tab's list with a fresh sort of its cached groups, which discards search results
     * shown there; an order with no matching tab does nothing.
     */
    private fun reloadTab(tabId: Int) {
        val type = tabLocations.keys.find { it.order == tabId }
        if (type != null) {
            viewModelScope.launch {
                // Sorting runs on IO, and the write goes back to Main because tabLocations is
                // Compose state read by the UI.
                val groupedLocations = async(Dispatchers.IO) { sortedGroups(type) }.await()
                withContext(Dispatchers.Main) {
                    tabLocations[type] = groupedLocations
                }
            }
        }
    }

    /**
     * Flattens the tab's cached groups into single-item groups and keeps those whose title,
     * country code, subtitle or any phrase contains the query, ignoring case; query "ger" keeps an
     * item titled Germany. Returns early when no tab has this order or it has no cached groups.
     */
    private fun applyTabFilter(query: String, tabId: Int) {
        val type = tabLocations.keys.find { it.order == tabId }
        val groupedLocations = locationsByTab[type] ?: return

        val singles = ArrayList<LocationGroup>()
        for (group in groupedLocations) {
            for (location in group.locations) {
                singles.add(LocationGroup(listOf(location)))
            }
        }
        val filtered = singles.filter { group ->
            val location = group.locations.first()
            location.title.contains(query, ignoreCase = true) ||
                (location.countryCode ?: "").contains(query, ignoreCase = true) ||
                (location.subTitle ?: "").contains(query, ignoreCase = true) ||
                (location.phrases?.any { it.contains(query, ignoreCase = true) } ?: false)
        }
        // An empty result is logged only after a 2 second pause, and each new empty result cancels
        // the pending one, so typing "xy" then "xyz" logs only "xyz". Matches are logged at once.
        if (filtered.isEmpty()) {
            cancelSearchJob()
            scheduleSearchTracking(query)
        } else {
            trackLocationsSearched(query)
        }

        if (type != null)
            tabLocations[type] = filtered
    }

    private fun scheduleSearchTracking(query: String) {
        searchJob = viewModelScope.launch {
            // Cancellation takes effect only while this delay is pending; once logging starts,
            // cancelSearchJob no longer stops it.
            delay(2_000)
            themeRepository.authService.logEventWithValues(
                "locations_searched",
                mapOf(
                    "event_properties__initial_screen" to "vpn_screen",
                    "event_properties__search_input" to query
                ),
                arrayOf(AnalyticsProvider.KINESIS)
            )
        }
    }

    private fun trackScreenShown() {
        viewModelScope.launch {
            themeRepository.authService.logEventWithValues(
                "locations_screen_shown",
                mapOf(
                    "event_properties__initial_screen" to "vpn_screen"
                ),
                arrayOf(AnalyticsProvider.KINESIS)
            )
        }
    }

    /**
     * Both providers receive the same label computed in handleLocationSelected.
     */
    private fun trackLocationChanged(location: String, tab: String) {
        themeRepository.authService.logEventWithValues(
            "Location changed",
            mapOf(
                "country" to location,
                "Location Tab" to tab
            ),
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "location_item_clicked",
            mapOf(
                "event_properties__initial_screen" to "vpn_screen",
                "event_properties__location_category" to tab,
                "event_properties__location" to location
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    private fun trackLocationsSearched(query: String) {
        themeRepository.authService.logEventWithValues(
            "locations_searched",
            mapOf(
                "event_properties__initial_screen" to "vpn_screen",
                "event_properties__search_input" to query
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Flips whether locationId is in expandedTabs; remove takes the value, not an index, because
     * the list holds Ints.
     */
    fun toggleFavorite(locationId: Int) {
        viewModelScope.launch {
            if (expandedTabs.contains(locationId)) {
                expandedTabs.remove(locationId)
            } else {
                expandedTabs.add(locationId)
            }
        }
    }

    fun searchLocations(query: String, tabId: Int) {
        // The empty handler swallows any exception thrown in this coroutine.
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            searchQuery = query
            // An empty query ends search mode and restores the sorted tab; otherwise the flat
            // filter is applied. Unlike runLocationSearch, no search-start analytics are sent.
            searchActiveState.value = query.isNotEmpty()
            if (query.isEmpty()) {
                reloadTab(tabId)
            } else {
                applyTabFilter(query, tabId)
            }
        }
    }

    /**
     * Prefers the gateway's stored selection and asks the auto-connect interactor only when none
     * is stored; with neither, nothing happens.
     */
    fun connectSelectedLocation(tab: CategoryTab) {
        viewModelScope.launch {
            val currentLocation = locationsGateway.selectedLocation.first()
            if (currentLocation != null) {
                connectToLocation(currentLocation, tab)
                return@launch
            }

            val selectedLocation = getSelectedLocation()
            if (selectedLocation != null) {
                connectToLocation(selectedLocation, tab)
            }
        }
    }

    fun connectToLocation(location: Location2?, tab: CategoryTab) {
        // Ignores null; otherwise the selection runs in its own coroutine, so callers do not wait
        // for it.
        if (location == null) return
        viewModelScope.launch { this@LocationsViewModel.handleLocationSelected(location, tab) }
    }

    fun trackFastestConnectClicked() {
        themeRepository.authService.logEvent(
            "Connect to the fastest server button clicked",
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "search_no_results_optimal_connection_clicked",
            mapOf(
                "event_properties__initial_screen" to "vpn_screen"
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackConflictCloseClicked() {
        themeRepository.authService.logEvent(
            "double_vpn_conflict_popup_close_clicked",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackConflictContinueClicked() {
        themeRepository.authService.logEvent(
            "double_vpn_conflict_popup_continue_clicked",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackConflictShown() {
        themeRepository.authService.logEvent(
            "double_vpn_conflict_popup_shown",
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    fun trackTabSelected(tabName: String) {
        themeRepository.authService.logEventWithValues(
            "Select Location Tab",
            mapOf(
                "Location Tab" to tabName,
                "Location Screen" to "Location Screen Location"
            ),
            arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.authService.logEventWithValues(
            "locations_tab_clicked",
            mapOf(
                "event_properties__initial_screen" to "vpn_screen",
                "event_properties__location_category" to tabName
            ),
            arrayOf(AnalyticsProvider.KINESIS)
        )
    }

    /**
     * Re-sorts every tab key of tabs into tabLocations in a new coroutine, with the cache,
     * favorites and tab index deciding the order. The default is the displayed map, so any tab
     * currently showing search results is replaced with its sorted groups.
     */
    fun showConnectedRegion(
        connectedRegion: String,
        isAutoSelection: Boolean = false,
        tabs: Map<CategoryTab, List<LocationGroup>> = tabLocations,
    ) {
        viewModelScope.launch {
            for (tab in tabs.keys.toList()) {
                tabLocations[tab] = sortedGroups(tab)
            }
        }
    }

    override fun onStateChanged(
        state: ConnectionStatus,
        step: String,
        failureReason: String
    ) {
        tag
        state.toString()

        // Both branches re-sort all shown tabs; the state only changes the arguments passed.
        stateScope.launch {
            val selectedLocation = locationsGateway.currentLocation.first()
            val connectedRegion = selectedLocation?.region ?: ""
            val isAutoSelection = selectedLocation?.isOptimalLocation ?: false
            if (state == ConnectionStatus.CONNECTED) {
                showConnectedRegion(connectedRegion, isAutoSelection)
            } else {
                showConnectedRegion("", false)
            }
        }
    }

    /**
     * Logs add or remove events based on current membership, applies the change, waits until the
     * favorites flow reflects it, then re-sorts the tab while keeping matching groups expanded.
     */
    fun toggleFavoriteLocation(id: String, position: Int, country: String, tab: CategoryTab) {
        viewModelScope.launch {
            if (!favoriteLocations.value.contains("$id+${tab.id}")) {
                themeRepository.authService.logEventWithValues(
                    "Favorites item added",
                    mapOf(
                        "country" to country,
                        "Location Tab" to tab.name
                    ),
                    arrayOf(AnalyticsProvider.AMPLITUDE),
                )
                themeRepository.authService.logEventWithValues(
                    "favorites_location_add_clicked",
                    mapOf(
                        "event_properties__connect_to_location_category" to tab.name,
                        "event_properties__connect_to_location" to country
                    ),
                    arrayOf(AnalyticsProvider.KINESIS),
                )
            } else {
                themeRepository.authService.logEventWithValues(
                    "Favorites item removed",
                    mapOf(
                        "country" to country,
                        "Location Tab" to tab.name
                    ),
                    arrayOf(AnalyticsProvider.AMPLITUDE),
                )
                themeRepository.authService.logEventWithValues(
                    "favorites_location_remove_clicked",
                    mapOf(
                        "event_properties__connect_to_location_category" to tab.name,
                        "event_properties__connect_to_location" to country
                    ),
                    arrayOf(AnalyticsProvider.KINESIS),
                )
            }

            val changes = LinkedHashMap<String, Boolean>()
            // position indexes the tab's displayed list; when id matches an item in that group
            // only that item toggles, otherwise the whole group is the target.
            val group = tabLocations[tab]?.get(position)
            val location = group?.locations?.find { it.id == id }
            if (location != null) {
                changes["$id+${tab.id}"] = !favoriteLocations.value.contains("$id+${tab.id}")
                locationsGateway.setFavorite("$id+${tab.id}", changes.getValue("$id+${tab.id}"))
            } else {
                // When the tab has no list, both sizes below are null and compare equal, the
                // removal branch iterates nothing, changes stays empty and the wait below ends at
                // once.
                val favoriteItems = group?.locations?.filter {
                    favoriteLocations.value.contains("${it.id}+${tab.id}")
                }
                if (favoriteItems?.size == group?.locations?.size) {
                    // Every item of the group is a favorite: remove them all
                    group?.locations?.forEach { changes["${it.id}+${tab.id}"] = false }
                } else {
                    // Items whose plain id is not in the favorites set are queued as true under
                    // their id+tab key.
                    group?.locations?.map { item ->
                        if (!favoriteLocations.value.contains(item.id)) {
                            changes["${item.id}+${tab.id}"] = true
                        }
                    }
                }
                // A multi-item group is split by the re-sort, so its position is dropped from
                // expandedTabs; remove takes the value.
                if ((group?.locations?.size ?: 0) > 1) {
                    expandedTabs.remove(position)
                }
                locationsGateway.setFavorites(changes)
            }

            // sortedGroups reads favoriteLocations.value, which changes only after favoriteFlow
            // emits the result of setFavorite(s); the read waits until every change is reflected.
            favoriteLocations.first { favorites ->
                changes.all { (key, value) -> favorites.contains(key) == value }
            }
            // While searching, the flat results stay on screen; the new favorites only affect the
            // next re-sort.
            if (searchActive.value) return@launch

            // Expanded positions refer to the old list, so they are mapped to groups now and back
            // to indexes after sorting. Example: position 3 held [A,B,C]; once A is a favorite the
            // sort yields [A] and [B,C] at index 5, which shares two items, so 5 ends up expanded.
            val sorted = sortedGroups(tab)
            // Keep expanded the groups that still exist after sorting
            val expandedGroups = ArrayList<LocationGroup>()
            for (index in expandedTabs) {
                tabLocations[tab]?.get(index)?.let { expandedGroup ->
                    if (sorted.contains(expandedGroup)) {
                        expandedGroups.add(expandedGroup)
                    } else {
                        for (sortedGroup in sorted) {
                            val shared = sortedGroup.locations.filter { expandedGroup.locations.contains(it) }
                            if (expandedGroup.locations.size > 1 && shared.size > 1) {
                                expandedGroups.add(sortedGroup)
                            }
                        }
                    }
                }
            }
            // Only groups with more than one item are re-expanded.
            expandedTabs.clear()
            sorted.forEachIndexed { index, sortedGroup ->
                if (expandedGroups.contains(sortedGroup) && sortedGroup.locations.size > 1) {
                    expandedTabs.add(index)
                }
            }
            // Written after expandedTabs already holds indexes for this new list.
            tabLocations[tab] = sorted
        }
    }

    /**
     * Flips tabIndexState between 0 and 1 whatever tabId is: 1 becomes 0, and any other value,
     * including 2, becomes 1. tabId only chooses which tab gets re-sorted.
     */
    fun switchTab(tabId: Int) {
        val type = tabLocations.keys.find { it.order == tabId }
        tabIndexState.intValue = if (tabIndexState.intValue == 1) 0 else 1

        viewModelScope.launch {
            // Saved even when no tab has this order; then nothing is re-sorted.
            locationsGateway.saveTabIndex(tabIndexState.intValue)
            val tab = type ?: return@launch
            val groupedLocations = async(Dispatchers.IO) { sortedGroups(tab) }.await()
            withContext(Dispatchers.Main) {
                tabLocations[tab] = groupedLocations
            }
        }
    }

    /**
     * During search the current query is reapplied; otherwise the tab reloads only when cached and
     * displayed group counts differ, e.g. 8 cached groups against 11 split groups shown.
     */
    fun refreshIfChanged(tabId: Int) {
        if (searchActive.value) {
            applyTabFilter(searchQuery, tabId) // Perform search filtering
            return
        }
        val type: CategoryTab? = tabLocations.keys.find { it.order == tabId }
        val cachedSize = locationsByTab[type]?.size
        val tabViewSize = tabLocations[type]?.size
        if (cachedSize != tabViewSize) {
            reloadTab(tabId) // Fetch new data only if something has changed
        }
    }

    /**
     * Returns the ChannelResult; the false is dropped when no collector is waiting.
     */
    fun sendRefreshRequest() = refreshChannel.trySend(false)

    override fun onCleared() {
        super.onCleared()
        vpnManager.removeListener(this)
    }

    /**
     * Each call starts a new eagerly shared collection that lasts until viewModelScope ends, so
     * repeated calls keep several collections running.
     */
    fun cloakingState(): StateFlow<Boolean> =
        cloakingGateway.isCloakingEnabled().stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Filtering and sorting run on Default; the finished map then replaces tabLocations wholesale
     * on Main.
     */
    fun loadAndApplyFilter(sourceMap: Map<CategoryTab, List<LocationGroup>>, query: String, keepOriginal: Boolean) {
        viewModelScope.launch {
            val filtered = withContext(Dispatchers.Default) {
                FilterEntriesBySelection(sourceMap, this@LocationsViewModel, query, keepOriginal).invoke(this)
            }
            withContext(Dispatchers.Main) {
                ReplaceMapContents(this@LocationsViewModel, filtered).invoke()
            }
        }
    }

    private class ReplaceMapContents(
        private val viewModel: LocationsViewModel,
        private val filtered: Map<CategoryTab, List<LocationGroup>>,
    ) {
        operator fun invoke() {
            // Clearing first removes tabs that are missing from the filtered map.
            viewModel.tabLocations.clear()
            viewModel.tabLocations.putAll(filtered)
        }
    }

    private class FilterEntriesBySelection(
        private val sourceSnapshot: Map<CategoryTab, List<LocationGroup>>,
        private val viewModel: LocationsViewModel,
        private val query: String,
        private val keepOriginal: Boolean,
    ) {
        /**
         * For each tab, marks items whose vpnLocation region equals query as connected and clears
         * the flag on all others, stores the groups in locationsByTab, then sorts from there. With
         * keepOriginal only OPTIMAL matches are marked and other matches keep their flag. Example:
         * query "de", keepOriginal false: a de item becomes connected, a connected fr item is
         * cleared.
         */
        suspend operator fun invoke(scope: CoroutineScope): Map<CategoryTab, List<LocationGroup>> {
            val result = mutableMapOf<CategoryTab, List<LocationGroup>>()
            for ((category, groups) in sourceSnapshot) {
                val filteredGroups = groups.map { group ->
                    val updatedItems = group.locations.map { item ->
                        if (item.vpnLocation?.region == "pl") {
                            // Both values are evaluated and discarded.
                            viewModel.locationTabs
                            item.toString()
                        }
                        val newItem = if (item.vpnLocation?.region == query) {
                            if (keepOriginal) {
                                if (item.type == LocationType.OPTIMAL) item.copy(connected = true) else item
                            } else {
                                item.copy(connected = true)
                            }
                        } else {
                            if (item.connected) item.copy(connected = false) else item
                        }
                        newItem
                    }
                    group.copy(locations = updatedItems)
                }
                // sortedGroups reads locationsByTab, so the updated groups must be stored first;
                // later searches and reloads also start from this cache.
                viewModel.locationsByTab[category] = filteredGroups.toList()
                result[category] = viewModel.sortedGroups(category)
            }
            return result
        }
    }

    /**
     * An empty region ignores the click. A location with both target and via country codes, while
     * the config flow's first value is "sws", sends true on refreshChannel instead of being
     * selected.
     */
    fun onLocationClick(location: Location2, category: CategoryTab) {
        viewModelScope.launch {
            if (location.region.isEmpty()) return@launch
            if (location.targetCountryCode.isNotEmpty() && location.viaCountryCode.isNotEmpty()) {
                val vpnConfig = vpnConfigGateway.observeVpnConfig().first()
                if (vpnConfig == "sws") {
                    refreshChannel.trySend(true)
                    return@launch
                }
            }
            handleLocationSelected(location, category)
        }
    }

    /**
     * Search input with start-of-search analytics; an empty query ends search and restores the
     * sorted tab.
     */
    fun runLocationSearch(query: String, index: Int) {
        viewModelScope.launch {
            if (query.isEmpty()) {
                searchActiveState.value = false
                searchQuery = ""
                reloadTab(index)
                return@launch
            }

            // Start is logged when the query grows to one character or a longer query arrives
            // after none: "" to "a" logs, "ab" to "a" does not, "" to "berlin" logs. This check
            // must run before searchQuery is overwritten.
            if (query.length == 1 && searchQuery.length < query.length ||
                (query.length > 1 && searchQuery.isEmpty())
            ) {
                themeRepository.authService.logEvent(
                    "Locations search clicked",
                    arrayOf(AnalyticsProvider.AMPLITUDE)
                )

                themeRepository.authService.logEventWithValues(
                    "locations_search_started",
                    mapOf("event_properties__initial_screen" to "vpn_screen"),
                    arrayOf(AnalyticsProvider.KINESIS)
                )
            }
            searchQuery = query
            searchActiveState.value = true
            applyTabFilter(query, index)
        }
    }
}
