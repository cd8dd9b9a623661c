package gateway

import app.gps.GpsPoint
import app.plans.PlanTier
import kotlinx.coroutines.flow.Flow

/** The mock-location points of the user (favourites, activated and special points) and the plan tier they follow. */
interface FavoritesGateway {
    suspend fun sync()
    fun observeFavoritesCount(): Flow<Int>
    suspend fun clearAll()
    suspend fun setAllActivated(activated: Boolean)
    fun observeAllFavorites(): Flow<List<GpsPoint>>
    fun observeFavorites(): Flow<List<GpsPoint>>
    suspend fun updatePoint(point: GpsPoint)
    fun observeFavoriteMarks(): Flow<List<GpsPoint>>
    fun observeActivated(): Flow<List<GpsPoint>>
    fun observeSpecial(): Flow<List<GpsPoint>>
    suspend fun refreshFavorites()
    fun observeSelectedFavorites(): Flow<List<GpsPoint>>
    fun observeAvailable(): Flow<List<GpsPoint>>
    fun observeCount(): Flow<Int>
    suspend fun clearCache()
    suspend fun addFavorite(point: GpsPoint)
    suspend fun deleteAll()
    suspend fun removeFavorite(id: Int)
    suspend fun setPlanTier(tier: PlanTier)
    /** The point the mock-location service sets (activated while it runs), of the current user. */
    suspend fun saveLocation(point: GpsPoint)
    fun observePoint(): Flow<GpsPoint?>
}
