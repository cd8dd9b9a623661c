package app.location2

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow

/** The app's locations: the catalogue from the backend and the locations the user and the server chose. */
interface LocationGateway {
    /** The location to connect to (the user's choice, or the best one saved for them). */
    val selectedLocation: Flow<Location2?>
    val currentLocation: Flow<Location2?>
    fun storedLocationFlow(): Flow<Location2?>
    /** Forgets the locations kept on the device (sign-out). */
    suspend fun clearLocations()
    fun observeSelectedLocation(): Flow<Location2?>
    suspend fun saveLocation(location: Location2)
    suspend fun updateLocation(location: Location2)

    /** The location the user picked. */
    fun selectedLocationFlow(): Flow<Location2?>
    /** The best location the server picked. */
    fun getOptimalLocationFlow(): Flow<Location2?>
    fun defaultLocationFlow(): Flow<Location2?>
    fun preferredLocationFlow(): Flow<Location2?>

    /** The restore of the default settings' names: the user's stored pick, the default location and the pick's setter. */
    fun savedLocation() = storedLocationFlow()
    fun defaultLocation() = defaultLocationFlow()
    suspend fun setCurrentLocation(location: Location2) = saveLocation(location)

    fun categories(): Flow<LocationCategoriesResponse?>
    fun observeLocations(): Flow<LocationCategoriesResponse?>
    suspend fun fetchLocations(token: String): AppResult<LocationCategoriesResponseData>
    suspend fun saveCategories(categories: LocationCategoriesResponseData)
    fun lastRequestTimeFlow(): Flow<Long?>
    suspend fun saveRequestTime(time: Long)
    /** Suspends until a catalogue is stored. */
    suspend fun awaitConnected()

    /** Keys "<locationId>+<tabId>". */
    val favoriteFlow: Flow<Set<String>>
    suspend fun setFavorite(key: String, favorite: Boolean)
    suspend fun setFavorites(favorites: Map<String, Boolean>)
    val tabIndexFlow: Flow<Int?>
    suspend fun saveTabIndex(index: Int)
    suspend fun connect(tab: CategoryTab)

    /** The tab of the last pick that asked for a connect ([connect]), until the main screen connects and clears it. */
    val connectRequest: kotlinx.coroutines.flow.StateFlow<CategoryTab?>
    fun clearConnectRequest()
}
