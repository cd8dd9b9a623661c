/*
 * Declares suspend writers and Flow readers for the device's location data, mostly in pairs by
 * name, such as saveSelectedLocation and getSelectedLocationFlow.
 */
package datasource

import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationCategoriesResponseData
import app.location2.LocationIpAddress
import kotlinx.coroutines.flow.Flow

/** The locations kept on the device: the catalogue, the chosen locations, favourites and list settings. */
interface LocationRepository {
    suspend fun saveLastLocationUpdate(time: Long)
    suspend fun saveLastConnectedLocation(location: Location2)
    /**
     * Favourites go in as a name-to-flag map here or one name at a time through
     * setFavoriteLocation, and come out of getFavoriteLocationsFlow as a set of names.
     */
    suspend fun updateFavoriteLocations(favorites: Map<String, Boolean>)
    suspend fun saveLocationItem(item: LocationCategoriesResponseData)
    fun getDefaultLocationFlow(): Flow<Location2?>
    fun getAutoConnectSelectedLocationFlow(): Flow<Location2?>
    fun getSelectedLocationTabFlow(): Flow<CategoryTab?>
    suspend fun saveSelectedLocationTab(tab: CategoryTab)
    suspend fun clearLocations()
    fun getLastConnectedLocationFlow(): Flow<Location2?>
    fun getLocationItemsFlow(): Flow<LocationCategoriesResponseData?>
    /**
     * The only location writer that accepts null.
     */
    suspend fun saveAutoConnectSelectedLocation(location: Location2?)
    fun getSelectedLocationFlow(): Flow<Location2?>
    suspend fun setFavoriteLocation(name: String, favorite: Boolean)
    suspend fun saveSelectedLocation(location: Location2)
    fun getLastLocationUpdateFlow(): Flow<Long?>
    /**
     * getLocationIpsFlow and getOptimalLocationFlow have no writer in this interface.
     */
    fun getLocationIpsFlow(): Flow<List<LocationIpAddress>>
    fun getOptimalLocationFlow(): Flow<Location2?>
    suspend fun saveDefaultLocation(location: Location2)
    suspend fun saveLocationScreenSortingType(type: Int)
    fun getFavoriteLocationsFlow(): Flow<Set<String>>
    fun getLocationScreenSortingTypeFlow(): Flow<Int?>
}
