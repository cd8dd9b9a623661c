package app.locations

import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationGroup
import app.location2.LocationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vj.AnalyticsProvider

class LocationsViewModel  {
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
            // Keys missing from filtered are dropped. Both calls run together on Main, so Main
            // never sees a half-filled map.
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
        suspend operator fun invoke(scope: CoroutineScope): Map<CategoryTab, List<LocationGroup>> {
            val result = mutableMapOf<CategoryTab, List<LocationGroup>>()
            for ((category, groups) in sourceSnapshot) {
                val filteredGroups = groups.map { group ->
                    val updatedItems = group.items.map { item ->
                        if (item.vpnLocation?.id == "pl") {
                            // Both values are evaluated and discarded.
                            viewModel.currentCountry
                            item.toString()
                        }
                        // A matching item is marked connected. With keepOriginal, only OPTIMAL
                        // matches are marked and others keep their flag. Every non-matching item
                        // ends up disconnected.
                        val newItem = if (item.vpnLocation?.id == query) {
                            if (keepOriginal) {
                                if (item.type == LocationType.OPTIMAL) item.copy(isConnected = true) else item
                            } else {
                                item.copy(isConnected = true)
                            }
                        } else {
                            if (item.isConnected) item.copy(isConnected = false) else item
                        }
                        newItem
                    }
                    group.copy(items = updatedItems)
                }
                // Written before fetchTabLocations runs, so any read of locationsByTab inside it
                // sees this tab's new groups.
                viewModel.locationsByTab[category] = filteredGroups.toList()
                result[category] = viewModel.fetchTabLocations(category)
            }
            return result
        }
    }

    fun onLocationClick(location: Location2, category: CategoryTab) {
        viewModelScope.launch {
            if (location.id.isEmpty()) return@launch
            // A click with both country codes set shows a refresh instead when the config is
            // "sws".
            if (location.targetCountryCode.isNotEmpty() && location.viaCountryCode.isNotEmpty()) {
                val vpnConfig = vpnConfigGateway.observeVpnConfig().first()
                if (vpnConfig == "sws") {
                    refreshTrigger.tryEmit(true)
                    return@launch
                }
            }
            handleLocationClick(location, category)
        }
    }

    fun runLocationSearch(query: String, index: Int) {
        viewModelScope.launch {
            // An empty query ends the search and reloads the tab, skipping analytics and
            // filtering.
            if (query.isEmpty()) {
                _searchActive.value = false
                searchQuery = ""
                reloadTabAt(index)
                return@launch
            }

            // Fires only when the previous query was empty: "" to "a" (first character typed) or
            // "" to "abc" (pasted). "a" to "ab" and "ab" to "a" do not fire, so each search logs
            // one start.
            if (query.length == 1 && searchQuery.length < query.length ||
                (query.length > 1 && searchQuery.isEmpty())
            ) {
                analyticsLogger.tracker().track(
                    "Locations search clicked",
                    arrayOf(AnalyticsProvider.AMPLITUDE)
                )

                analyticsLogger.tracker().trackWithProperties(
                    eventName = "locations_search_started",
                    properties = mapOf("event_properties__initial_screen" to "vpn_screen"),
                    provider = arrayOf(AnalyticsProvider.KINESIS)
                )
            }
            // Stored after the check above, which needs the previous query.
            searchQuery = query
            _searchActive.value = true
            filterLocations(query, index)
        }
    }
}
