package local

import app.gps.GpsPoint
import app.json.fromJson2
import app.json.toJson2
import app.plans.PlanTier
import app.preferences.PreferenceStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The user's mock-location points in the "mock_gps" preference store, under the keys that
 * zt.SettingsRepository reads: each user's points as a JSON array under "saved gps points+<id>",
 * the plan tier as "start destination". The ids of users with points are kept so that the calls
 * without a user id see every user's points. Nothing is fetched from a server.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class UserLocalSource(private val preferences: PreferenceStore) {

    private fun points(userId: String): Flow<List<GpsPoint>> =
        preferences.getString(POINTS_KEY + userId)
            .map { json -> (json?.fromJson2(Array<GpsPoint>::class.java) as Array<GpsPoint>?)?.toList() ?: emptyList() }

    private fun allPoints(): Flow<List<GpsPoint>> =
        preferences.getStringSet(USERS_KEY).flatMapLatest { users ->
            if (users.isNullOrEmpty()) flowOf(emptyList())
            else combine(users.map { points(it) }) { lists -> lists.flatMap { it } }
        }

    private suspend fun edit(userId: String, change: (List<GpsPoint>) -> List<GpsPoint>) {
        preferences.putValue(POINTS_KEY + userId, change(points(userId).first()).toTypedArray().toJson2())
        val users = preferences.getStringSet(USERS_KEY).first().orEmpty()
        if (userId !in users) preferences.putValue(USERS_KEY, users + userId)
    }

    /** The points live only in this store: there is nothing to fetch. */
    suspend fun sync() = Unit

    suspend fun refreshFavorites() = Unit

    fun observeFavoritesCount(): Flow<Int> = allPoints().map { all -> all.count { it.isFavorite } }

    fun observeCount(): Flow<Int> = allPoints().map { it.size }

    fun observeAllFavorites(): Flow<List<GpsPoint>> = allPoints()

    fun observeActivated(): Flow<List<GpsPoint>> = allPoints().map { all -> all.filter { it.activated } }

    /** The points marked as favourite, of every user. */
    fun observeSpecial(): Flow<List<GpsPoint>> = allPoints().map { all -> all.filter { it.isFavorite } }

    /** The points not activated yet, of every user. */
    fun observeAvailable(): Flow<List<GpsPoint>> = allPoints().map { all -> all.filterNot { it.activated } }

    fun observeFavorites(userId: String): Flow<List<GpsPoint>> = points(userId)

    fun observeFavoriteMarks(userId: String): Flow<List<GpsPoint>> =
        points(userId).map { list -> list.filter { it.isFavorite } }

    fun observeSelectedFavorites(userId: String): Flow<List<GpsPoint>> =
        points(userId).map { list -> list.filter { it.activated } }

    /** A point of the same id is replaced. */
    suspend fun addFavorite(point: GpsPoint, userId: String) =
        edit(userId) { list -> list.filterNot { it.id == point.id } + point }

    suspend fun updatePoint(point: GpsPoint, userId: String) =
        edit(userId) { list -> list.map { if (it.id == point.id) point else it } }

    suspend fun removeFavorite(id: Int, userId: String) =
        edit(userId) { list -> list.filterNot { it.id == id } }

    suspend fun setAllActivated(activated: Boolean, userId: String) =
        edit(userId) { list -> list.map { it.copy(activated = activated) } }

    /** Empties every user's points; the plan tier stays. */
    suspend fun clearAll() {
        preferences.getStringSet(USERS_KEY).first().orEmpty().forEach { edit(it) { emptyList() } }
    }

    suspend fun clearCache() = clearAll()

    /** Drops all that the store holds, the plan tier too. */
    suspend fun deleteAll() = preferences.clear()

    suspend fun setPlanTier(tier: PlanTier) = preferences.putValue(PLAN_TIER_KEY, tier.name)

    /** The point the mock-location service sets, under the key zt.SettingsRepository reads. */
    fun observeSelected(userId: String): Flow<GpsPoint?> =
        preferences.getString(SELECTED_KEY + userId).map { json -> json?.fromJson2(GpsPoint::class.java) as GpsPoint? }

    suspend fun saveSelected(point: GpsPoint, userId: String) = preferences.putValue(SELECTED_KEY + userId, point.toJson2())

    private companion object {
        const val POINTS_KEY = "saved gps points+"
        const val USERS_KEY = "saved gps point users"
        const val PLAN_TIER_KEY = "start destination"
        const val SELECTED_KEY = "selected gps point+"
    }
}
