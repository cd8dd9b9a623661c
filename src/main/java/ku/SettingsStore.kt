package ku

import app.gps.GpsPoint
import app.plans.PlanTier
import kotlinx.coroutines.flow.Flow

/**
 * The mock-location feature's settings (zt.SettingsRepository, "mock_gps" preferences): the
 * one-time dialogs and onboarding, the tab's start destination by plan tier, the main screen's
 * show count and each user's saved and selected points.
 */
interface SettingsStore {
    val deleteFavoritesDialogShown: Flow<Boolean>
    val onboardingShown: Flow<Boolean>
    val addFavoritesDialogShown: Flow<Boolean>
    val firstTimePerInstall: Flow<Boolean>
    val startDestination: Flow<PlanTier>
    val mainScreenShowCount: Flow<Int>
    suspend fun setOnboardingShown()
    suspend fun setStartDestination(tier: PlanTier)
    suspend fun setAddFavoritesDialogShown()
    fun firstTimePerSession(userId: String): Flow<Boolean>
    suspend fun setDeleteFavoritesDialogShown()
    suspend fun incrementMainScreenShowCount()
    suspend fun setFirstTimePerInstall()
    suspend fun setFirstTimePerSession(isFirstTime: Boolean, userId: String)
    fun savedGpsPoints(userId: String): Flow<Array<GpsPoint>>
    suspend fun saveGpsPoint(point: GpsPoint, userId: String)
    fun selectedGpsPoint(userId: String): Flow<GpsPoint?>
    suspend fun setSelectedGpsPoint(point: GpsPoint, userId: String)
    suspend fun deleteGpsPoint(id: Int, userId: String)
}
