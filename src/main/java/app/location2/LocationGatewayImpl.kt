/*
 * Implements the location gateway by handing almost every member to the repository: only the
 * backend fetch goes to the cache, and the stored catalogue is mapped to its domain form on the
 * way out. The selected, current, stored and observed location members all read the same
 * repository flow, and saveLocation and updateLocation make the same write. The pending connect
 * request lives in one state flow in the companion, so every instance shares it: connect sets it
 * after saving the tab, and clearConnectRequest sets it back to null.
 */
package app.location2

import app.result2.AppResult
import datasource.LocationCache
import datasource.LocationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import location.mapper.toDomain

/** The location gateway over the backend's catalogue and the locations kept on the device. */
class LocationGatewayImpl(
    private val cache: LocationCache,
    private val repository: LocationRepository,
) : LocationGateway {

    /**
     * Selected and current location are the same repository flow, so a save through either setter
     * shows in both.
     */
    override val selectedLocation: Flow<Location2?> get() = repository.getSelectedLocationFlow()
    override val currentLocation: Flow<Location2?> get() = repository.getSelectedLocationFlow()
    override suspend fun clearLocations() = repository.clearLocations()
    override fun storedLocationFlow() = repository.getSelectedLocationFlow()
    override fun observeSelectedLocation() = repository.getSelectedLocationFlow()
    override suspend fun saveLocation(location: Location2) = repository.saveSelectedLocation(location)
    override suspend fun updateLocation(location: Location2) = repository.saveSelectedLocation(location)

    override fun selectedLocationFlow() = repository.getSelectedLocationFlow()
    override fun getOptimalLocationFlow() = repository.getOptimalLocationFlow()
    override fun defaultLocationFlow() = repository.getDefaultLocationFlow()
    override fun preferredLocationFlow() = repository.getAutoConnectSelectedLocationFlow()

    /**
     * A null stored catalogue stays null; any other value is mapped to the domain response.
     */
    override fun categories(): Flow<LocationCategoriesResponse?> =
        repository.getLocationItemsFlow().map { it?.toDomain() }
    override fun observeLocations() = categories()
    override suspend fun fetchLocations(token: String): AppResult<LocationCategoriesResponseData> =
        cache.fetchLocations(token)
    override suspend fun saveCategories(categories: LocationCategoriesResponseData) =
        repository.saveLocationItem(categories)
    override fun lastRequestTimeFlow() = repository.getLastLocationUpdateFlow()
    override suspend fun saveRequestTime(time: Long) = repository.saveLastLocationUpdate(time)
    /**
     * Returns once the catalogue flow emits a non-null value, which is at once if one is already
     * stored; while it stays null the caller stays suspended.
     */
    override suspend fun awaitConnected() {
        categories().first { it != null }
    }

    override val favoriteFlow: Flow<Set<String>> get() = repository.getFavoriteLocationsFlow()
    override suspend fun setFavorite(key: String, favorite: Boolean) = repository.setFavoriteLocation(key, favorite)
    override suspend fun setFavorites(favorites: Map<String, Boolean>) = repository.updateFavoriteLocations(favorites)
    override val tabIndexFlow: Flow<Int?> get() = repository.getLocationScreenSortingTypeFlow()
    override suspend fun saveTabIndex(index: Int) = repository.saveLocationScreenSortingType(index)
    override val connectRequest get() = pendingConnect

    /**
     * The tab is saved before the request is published, so a collector that reacts to the request
     * finds the tab already stored.
     */
    override suspend fun connect(tab: CategoryTab) {
        repository.saveSelectedLocationTab(tab)
        pendingConnect.value = tab
    }

    override fun clearConnectRequest() {
        pendingConnect.value = null
    }

    private companion object {
        /** One request for the app: the module makes a gateway per use. */
        val pendingConnect = kotlinx.coroutines.flow.MutableStateFlow<CategoryTab?>(null)
    }
}
