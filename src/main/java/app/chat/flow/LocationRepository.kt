/*
 * Stores and reads the user's location choices through three preference stores and a location DAO.
 * Saves turn Location2 objects, category tabs and category responses into JSON with toJson2 and
 * write them under fixed keys; reads return flows that turn each stored string back with
 * fromJson2, through ParsedLocationFlow for single locations. Favorites are kept as a string set
 * and changed by reading the current set once, editing a copy and writing it back. globalPrefStore
 * holds only the last-update time, alLocationStore only the category response, and locationStore
 * everything else.
 */
package app.chat.flow

import dao.LocationDao
import app.json.fromJson2
import app.json.toJson2
import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationCategoriesResponseData
import app.preferences.PreferenceStore
import com.ralvidor.connect.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import location.mapper.toDomain
import location.mapper.toInfo

/**
 * Implements datasource.LocationRepository; each save has a matching flow getter that reads the
 * same key from the same store.
 */
class LocationRepository(
    private val locationStore: PreferenceStore,
    private val globalPrefStore: PreferenceStore,
    private val alLocationStore: PreferenceStore,
    private val locationIpDao : LocationDao
) : datasource.LocationRepository {
    /**
     * The only key written to alLocationStore, shared by saveLocationItem and
     * getLocationItemsFlow.
     */
    private val locationItemKey = "field_location_item"

    private val selectedLocationKey = "field_selected_location"
    private val selectedLocationRegionKey = "field_selected_location_region"
    private val selectedLocationCountryCodeKey = "field_selected_location_country_code"
    private val selectedLocationCountryNameKey = "field_selected_location_country_name"
    private val selectedLocationCityNameKey = "field_selected_location_city_name"
    private val selectedLocationCityNameViaNameKey = "field_selected_location_city_name_via_name"
    private val selectedLocationCityNameViaCountryCodeKey = "field_selected_location_city_name_via_country_code"
    private val selectedLocationCityNameTargetNameKey = "field_selected_location_city_name_target_name"
    private val selectedLocationCityNameTargetCountryCodeKey = "field_selected_location_city_name_target_country_code"
    private val selectedLocationIsOptimalKey = "field_selected_location_is_optimal"
    private val selectedLocationIsNorberioKey = "field_selected_location_is_norberio"


    private val autoConnectSelectedLocationKey = "field_auto_connect_selected_location"
    private val autoConnectSelectedLocationRegionKey = "field_auto_connect_selected_location_region"
    private val autoConnectSelectedLocationCountryCodeKey = "field_auto_connect_selected_location_country_code"
    private val autoConnectSelectedLocationCountryNameKey = "field_auto_connect_selected_location_country_name"
    private val autoConnectSelectedLocationCityNameKey = "field_auto_connect_selected_location_city_name"
    private val autoConnectSelectedLocationCityNameViaNameKey = "field_auto_connect_selected_location_city_name_via_name"
    private val autoConnectSelectedLocationCityNameViaCountryCodeKey = "field_auto_connect_selected_location_city_name_via_country_code"
    private val autoConnectSelectedLocationCityNameTargetNameKey = "field_auto_connect_selected_location_city_name_target_name"
    private val autoConnectSelectedLocationCityNameTargetCountryCodeKey = "field_auto_connect_selected_location_city_name_target_country_code"
    private val autoConnectSelectedLocationIsOptimalKey = "field_auto_connect_selected_location_is_optimal"
    private val autoConnectSelectedLocationIsNorberioKey = "field_auto_connect_selected_location_is_norberio"


    private val locationIpKey = "field_location_ip"
    private val defaultLocationKey = "field_default_location"
    private val favoriteLocationKey = "field_favorite_location"
    private val optimalLocationKey = "field_optimal_location"
    private val lastConnectedLocationKey = "field_last_connected_location"
    private val selectedLocationTabKey = "field_selected_location_tab"
    private val lastLocationUpdateKey = "field_last_location_update"
    private val offlineLocationRegionsKey = "field_offline_location_regions"
    private val locationScreenSortingTypeKey = "field_location_screen_sorting_type"

    private val tabLabels = hashMapOf(
        "ALL LOCATIONS" to R.drawable.ic_locations,
        "FAVORITE LOCATIONS" to R.drawable.ic_favorites,
        "CATEGORY" to R.drawable.ic_locations
    )

    override suspend fun saveLastLocationUpdate(time: Long) {
        globalPrefStore.putValue(lastLocationUpdateKey, time)
    }
    override suspend fun saveLastConnectedLocation(location: Location2) {
        locationStore.putValue(lastConnectedLocationKey, location.toJson2())
    }
    override suspend fun updateFavoriteLocations(favorites: Map<String, Boolean>) {
        // Takes one snapshot of the stored favorites, then applies every entry: with stored {A, B}
        // and input {B=false, C=true}, the saved set is {A, C}. Removing a name not in the set
        // changes nothing.
        val current = getFavoriteLocationsFlow().first().toMutableSet()
        favorites.forEach { (name, isFavorite) ->
            if (isFavorite) current.add(name) else current.remove(name)
        }
        locationStore.putValue(favoriteLocationKey, current)
    }
    override suspend fun saveLocationItem(item: LocationCategoriesResponseData) {
        alLocationStore.putValue(locationItemKey, item.toJson2())
    }
    /**
     * Emits null while nothing is saved under the default key, because ParsedLocationFlow skips
     * decoding null.
     */
    override fun getDefaultLocationFlow() =
        ParsedLocationFlow(locationStore.getString(defaultLocationKey))


    override fun getAutoConnectSelectedLocationFlow() =
        ParsedLocationFlow(locationStore.getString(autoConnectSelectedLocationKey))

    /**
     * Decodes the saved tab on each emission; an absent value maps to null rather than failing.
     */
    override fun getSelectedLocationTabFlow() =
        locationStore.getString(selectedLocationTabKey).map { it?.fromJson2(CategoryTab::class.java) as CategoryTab? }

    override suspend fun saveSelectedLocationTab(tab: CategoryTab) {
        locationStore.putValue(selectedLocationTabKey, tab.toJson2())
    }
    override suspend fun clearLocations() {
        // Wipes only locationStore, so selections, favorites, tab and sorting type go, but the
        // last-update time and the saved category response remain.
        locationStore.clear()
    }
    override fun getLastConnectedLocationFlow() =
        ParsedLocationFlow(locationStore.getString(lastConnectedLocationKey))

    override fun getLocationItemsFlow() =
        alLocationStore.getString(locationItemKey)
            .map { it?.fromJson2(LocationCategoriesResponseData::class.java) as LocationCategoriesResponseData? }

    /**
     * A null location is written as an empty string instead of removing the key, so readers of
     * this key get an empty string, not null. ParsedLocationFlow passes that string to fromJson2
     * because it skips only null.
     */
    override suspend fun saveAutoConnectSelectedLocation(location: Location2?) {
        if (location == null){
            locationStore.putValue(autoConnectSelectedLocationKey, "")
        } else {
            locationStore.putValue(autoConnectSelectedLocationKey, location.toJson2())
        }
    }
    override fun getSelectedLocationFlow() =
        ParsedLocationFlow(locationStore.getString(selectedLocationKey))


    override suspend fun setFavoriteLocation(name: String, favorite: Boolean) {
        // Same read, edit, write cycle as updateFavoriteLocations, for one name; adding a name
        // already present leaves the set unchanged.
        val current = getFavoriteLocationsFlow().first().toMutableSet()
        if (favorite) current.add(name) else current.remove(name)
        locationStore.putValue(favoriteLocationKey, current)
    }
    override suspend fun saveSelectedLocation(location: Location2) {
        locationStore.putValue(selectedLocationKey, location.toJson2())
    }

    /**
     * Reads from globalPrefStore, the same store saveLastLocationUpdate writes to, so
     * clearLocations does not reset it.
     */
    override fun getLastLocationUpdateFlow() =
        globalPrefStore.getLong(lastLocationUpdateKey)

    override fun getLocationIpsFlow() =
        locationIpDao.getAll().map { rows -> rows.orEmpty().map { it.toInfo() }.toDomain() }

    override fun getOptimalLocationFlow() =
        ParsedLocationFlow(locationStore.getString(optimalLocationKey))

    override suspend fun saveDefaultLocation(location: Location2) {
        locationStore.putValue(defaultLocationKey, location.toJson2())
    }
    override suspend fun saveLocationScreenSortingType(type: Int) {
        locationStore.putValue(locationScreenSortingTypeKey, type)
    }

    /**
     * Turns a missing set into an empty one, so the favorite updaters can call toMutableSet on it.
     */
    override fun getFavoriteLocationsFlow() =
        locationStore.getStringSet(favoriteLocationKey).map { it.orEmpty() }
    override fun getLocationScreenSortingTypeFlow() =
        locationStore.getInt(locationScreenSortingTypeKey)

    // Turns stored JSON strings into locations; a missing value stays null.
    class ParsedLocationFlow(private val flow: Flow<String?>) : Flow<Location2?> {
        // Wraps the downstream collector, so every upstream string is decoded as it arrives, with
        // no buffering.
        override suspend fun collect(collector: FlowCollector<Location2?>) {
            flow.collect(ParsedLocationCollector(collector))
        }

        private class ParsedLocationCollector(private val collector: FlowCollector<Location2?>) :
            FlowCollector<String?> {
            override suspend fun emit(value: String?) {
                // The safe call keeps null as null, and the cast gives the nullable Location2 type
                // that the collector expects.
                collector.emit(value?.fromJson2(Location2::class.java) as Location2?)
            }
        }
    }
}
