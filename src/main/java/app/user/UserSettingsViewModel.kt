/*
 * Implements the favorites gateway by passing every call straight to the local source, adding the
 * current user's id to the calls that are scoped per user. The id is kept current by a coroutine
 * started at construction that collects the user gateway's user flow. Methods read the id at the
 * moment they are called. Any call made before the first user arrives, or after a null user, gets
 * the empty-string fallback.
 */
package app.user

import api.response.ApiResultMapper
import app.gps.GpsPoint
import app.plans.PlanTier
import app.user2.UserGateway
import gateway.FavoritesGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import local.UserLocalSource

/**
 * The scope is used only for the user collector launched in init. When none is passed, a new one
 * is created on the IO dispatcher, limited to five tasks at a time.
 */
class UserSettingsViewModel(
    private val local: UserLocalSource,
    private val userGateway: UserGateway,
    coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(5)
    ),
) : ApiResultMapper(), FavoritesGateway {

    // Id of the current user; empty string is passed on while it is unknown
    @Volatile
    private var userId: String? = null
    init {
        coroutineScope.launch {
            userGateway.user.collectLatest {
                // A null user or a user without an id sets this back to null. Volatile lets
                // callers on other threads see the latest value written here.
                userId = it?.id?.toString()
            }
        }

    }

    override suspend fun sync() {
        local.sync()
    }

    override fun observeFavoritesCount(): Flow<Int> {
        return local.observeFavoritesCount()
    }

    override suspend fun clearAll() {
        return local.clearAll()
    }

    /**
     * Unlike clearAll and deleteAll, this call is scoped to the current user id.
     */
    override suspend fun setAllActivated(activated: Boolean) {
        return local.setAllActivated(activated, userId ?: "")
    }

    override fun observeAllFavorites(): Flow<List<GpsPoint>> {
        return local.observeAllFavorites()
    }

    override fun observeFavorites(): Flow<List<GpsPoint>> {
        // The id is read once, when the flow is requested, so the returned flow stays tied to that
        // id even if the user changes later.
        return local.observeFavorites(userId ?: "")
    }

    override suspend fun updatePoint(point: GpsPoint) {
        local.updatePoint(point, userId ?: "")
    }

    override fun observeFavoriteMarks(): Flow<List<GpsPoint>> {
        return local.observeFavoriteMarks(userId ?: "")
    }

    override fun observeActivated(): Flow<List<GpsPoint>> {
        return local.observeActivated()
    }

    override fun observeSpecial(): Flow<List<GpsPoint>> {
        return local.observeSpecial()
    }

    override suspend fun refreshFavorites() {
        local.refreshFavorites()

    }

    override fun observeSelectedFavorites(): Flow<List<GpsPoint>> {
        return local.observeSelectedFavorites(userId ?: "")
    }

    override fun observeAvailable(): Flow<List<GpsPoint>> {
        return local.observeAvailable()
    }

    override fun observeCount(): Flow<Int> {
        return local.observeCount()
    }

    override suspend fun clearCache() {
        local.clearCache()
    }

    override suspend fun addFavorite(point: GpsPoint) {
        local.addFavorite(point, userId ?: "")
    }

    override suspend fun deleteAll() {
        local.deleteAll()
    }

    override suspend fun removeFavorite(id: Int) {
        local.removeFavorite(id, userId ?: "")
    }

    override suspend fun setPlanTier(tier: PlanTier) {
        local.setPlanTier(tier)

    }

    override suspend fun saveLocation(point: GpsPoint) {
        local.saveSelected(point, userId ?: "")
    }

    /**
     * As with the other observe methods, the id is captured when this is called, not when the flow
     * is collected.
     */
    override fun observePoint(): Flow<GpsPoint?> = local.observeSelected(userId ?: "")
}
